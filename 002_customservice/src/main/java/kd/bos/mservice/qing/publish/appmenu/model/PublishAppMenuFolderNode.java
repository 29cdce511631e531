package kd.bos.mservice.qing.publish.appmenu.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's app-menu tree node that holds other nodes (the root, a cloud,
 * an app or a menu); without children it is a leaf of the tree.
 */
public class PublishAppMenuFolderNode extends AbstractPublishAppMenuNode {

    private List<AbstractPublishAppMenuNode> children = new ArrayList<AbstractPublishAppMenuNode>();

    public PublishAppMenuFolderNode(String cloudId, String appId, String appMenuId, String appMenuId2, String displayName) {
        super(cloudId, appId, appMenuId, appMenuId2, displayName);
    }

    public List<AbstractPublishAppMenuNode> getChildren() {
        return children;
    }
}
