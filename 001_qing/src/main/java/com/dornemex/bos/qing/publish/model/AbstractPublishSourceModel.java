package com.dornemex.bos.qing.publish.model;

/**
 * The content of a publish's source (a model schema, a dashboard) that saving a publish stores.
 */
public abstract class AbstractPublishSourceModel {
}
