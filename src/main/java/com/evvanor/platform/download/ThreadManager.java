/*
 * Supplies one process-wide executor that every caller shares through getInstance.
 */
package com.evvanor.platform.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池: 网络请求、数据保存、图片下载都在这里执行
 */
public class ThreadManager {

    private static final int CORE_POOL_SIZE = 3;

    private static ThreadManager instance;

    private final ExecutorService executor;

    private ThreadManager() {
        // 常驻 3 个线程, 忙时再增加, 空闲 60 秒后回收
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, 60L,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
