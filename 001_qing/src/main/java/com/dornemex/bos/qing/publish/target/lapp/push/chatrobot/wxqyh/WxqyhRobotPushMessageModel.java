/*
 * Builds a WeChat Work news message that holds exactly one article; the four base-model setters
 * write into that article, which is reached through news.articles.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.wxqyh;

import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;

import java.util.Collections;
import java.util.List;

/**
 * A WeChat Work group robot news message:
 * {"msgtype":"news","news":{"articles":[{title,description,url,picurl}]}}.
 */
public class WxqyhRobotPushMessageModel extends AbstractPushMessageModel {

    /**
     * Holds every message field; the setters below write to the one instance kept in the article
     * field.
     */
    private static class Article {
        private String title;
        private String description;
        private String url;
        private String picurl;
    }

    private static class News {
        private List<Article> articles;
    }

    /**
     * Final and set where it is declared, so every message of this class is a news message.
     */
    private final String msgtype = "news";

    private final News news = new News();

    /**
     * Transient, so Java serialization and any serializer that skips transient fields leave it
     * out; its data still goes out through news.articles, which holds this same object.
     */
    private final transient Article article = new Article();

    /**
     * singletonList makes an immutable list of exactly one element, the article the setters write
     * to, so the message always has one article and the list cannot grow.
     */
    public WxqyhRobotPushMessageModel() {
        news.articles = Collections.singletonList(article);
    }

    public void setTitle(String title) {
        article.title = title;
    }

    public String getTitle() {
        return article.title;
    }

    /**
     * The description goes to the article's description field.
     */
    public void setDesc(String desc) {
        article.description = desc;
    }

    public String getDesc() {
        return article.description;
    }

    public void setPicUrl(String picUrl) {
        article.picurl = picUrl;
    }

    public String getPicUrl() {
        return article.picurl;
    }

    /**
     * The webpage URL becomes the article's url, the address the message opens.
     */
    public void setWebpageUrl(String webpageUrl) {
        article.url = webpageUrl;
    }

    public String getWebPageUrl() {
        return article.url;
    }
}
