package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the progress of every request that waits on a shared extraction in step with the shared
 * progress (cached under the share tag): once a second while it runs, and once more when it
 * ends; each step is published to the request's client when it follows the progress.
 */
public class ShareSourceProgressUpdateTask {

    private static final Map<String, List<ProgressModel>> FOLLOWERS = new ConcurrentHashMap<String, List<ProgressModel>>();

    private static volatile boolean started;

    /**
     * The request's progress follows the shared extraction of its share tag from now on.
     */
    public static void startShareExtractTask(ProgressModel progressModel) {
        String shareTag = progressModel.getShareTag();
        synchronized (FOLLOWERS) {
            FOLLOWERS.putIfAbsent(shareTag, new CopyOnWriteArrayList<ProgressModel>());
            FOLLOWERS.get(shareTag).add(progressModel);
        }
        startTimer();
    }

    /**
     * The shared extraction ended: its followers take its final progress (or the exception, when
     * one is given and the shared progress did not finish), and the share lock is released.
     */
    public static void endShareExtractTask(String shareTag, ILock lock, AbstractQingException exception) {
        try {
            List<ProgressModel> followers;
            synchronized (FOLLOWERS) {
                followers = FOLLOWERS.remove(shareTag);
            }
            if (followers != null) {
                ProgressModel shared = QingSessionUtil.getCache(ProgressModel.getCacheKey(shareTag), ProgressModel.class);
                for (ProgressModel follower : followers) {
                    if (shared != null) {
                        shared.copyProgessToModel(follower);
                    }
                    if (exception != null && !follower.isFinished()) {
                        follower.finish(exception);
                    }
                    publish(follower);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private static synchronized void startTimer() {
        if (started) {
            return;
        }
        started = true;
        ThreadPoolManage.scheduleAtFixRate(new Runnable() {
            public void run() {
                refresh();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Copies each running shared progress to its followers; a finished one is copied and its
     * followers let go.
     */
    private static void refresh() {
        for (Map.Entry<String, List<ProgressModel>> entry : FOLLOWERS.entrySet()) {
            ProgressModel shared = QingSessionUtil.getCache(ProgressModel.getCacheKey(entry.getKey()), ProgressModel.class);
            if (shared == null) {
                continue;
            }
            if (shared.isFinished()) {
                synchronized (FOLLOWERS) {
                    if (!FOLLOWERS.remove(entry.getKey(), entry.getValue())) {
                        continue;
                    }
                }
            }
            for (ProgressModel follower : entry.getValue()) {
                shared.copyProgessToModel(follower);
                publish(follower);
            }
        }
    }

    private static void publish(ProgressModel follower) {
        if (follower.isNeedDealProgress()) {
            ServerChannelMessagePublisher.publish(follower.getClientID(), follower.getChannel(), follower.toJson());
        }
    }
}
