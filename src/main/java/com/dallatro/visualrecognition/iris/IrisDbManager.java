/*
 * Keeps a singleton over the Room DAO for person iris records. The insert, delete and find methods
 * run on the caller's thread and return whether the DAO reported a change. The cached list is
 * refreshed on one background thread, and each refresh posts the list size to the view model's
 * brightness field. getIrisList returns the cache as last loaded, which is null before the first
 * load finishes.
 */
package com.dallatro.visualrecognition.iris;

import com.dallatro.visualrecognition.context.AppContext;
import com.dallatro.visualrecognition.vr.room.AppRoomDatabase;
import com.dallatro.visualrecognition.vr.room.IrisInfoDao;
import com.dallatro.visualrecognition.vr.room.PersonInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IrisDbManager {
    private final String tag = "IrisDbFunction";
    private static volatile IrisDbManager instance;
    /**
     * A single thread runs reloads one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private List<PersonInfo> irisInfos;

    private IrisDbManager() {
    }

    public static IrisDbManager getInstance() {
        if (instance == null) {
            synchronized (IrisDbManager.class) {
                if (instance == null) {
                    instance = new IrisDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shuts down the executor; the next getInstance creates a new manager with its own executor.
     */
    public static void release() {
        if (instance != null) {
            instance.cleanup();
            instance = null;
        }
    }

    /**
     * Deletes all rows, then counts again. It reloads the cache and returns true only when the
     * count is 0 or less.
     */
    public boolean clearAllIris() {
        IrisInfoDao dbInfoDao = AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao();
        dbInfoDao.deleteAll();
        int irisCount = dbInfoDao.getIrisCount();
        if (irisCount <= 0) {
            loadIrisListAsync();
        }
        return irisCount <= 0;
    }

    public boolean deleteIrisInfo(PersonInfo irisInfo) {
        if (irisInfo == null) {
            return false;
        }
        // The DAO returns the number of rows removed; at least one counts as success.
        int i = AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao().delete(irisInfo);
        return i > 0;
    }

    public boolean deleteIrisByName(String irisName) {
        if (irisName == null || irisName.isEmpty()) {
            return false;
        }
        int i = AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao().deleteByName(irisName);
        return i > 0;
    }

    public PersonInfo findIrisByName(String irisName) {
        if (irisName == null || irisName.isEmpty()) {
            return null;
        }
        return AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao().getIrisInfo(irisName);
    }

    public boolean insertIrisInfo(PersonInfo irisInfo) {
        if (irisInfo == null) {
            return false;
        }
        // The DAO returns the new row id; a positive id counts as success.
        long i = AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao().insert(irisInfo);
        return i > 0;
    }

    public List<PersonInfo> getIrisList() {
        return irisInfos;
    }

    public void reloadIrisList() {
        loadIrisListAsync();
    }

    /**
     * If the query throws, irisInfos keeps its previous list. The posted size is then that older
     * list's size, or 0 if nothing was ever loaded.
     */
    public void loadIrisListAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (IrisDbManager.this) {
                    int size = 0;
                    try {
                        irisInfos = AppRoomDatabase.Companion.getDatabase().getIrisDbInfoDao().getAllIrisInfo();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (irisInfos != null) {
                            size = irisInfos.size();
                        }
                        AppContext.viewModel.brightness.postValue(size);
                    }
                }
            }
        });
    }

    /**
     * After shutdown, ExecutorService.submit rejects new tasks, so loadIrisListAsync throws
     * RejectedExecutionException.
     */
    public void cleanup() {
        executor.shutdown();
    }

}
