/*
 * Shares the loaded folder list and the currently chosen folder between screens through one
 * process-wide instance, created lazily on the first getInstance call.
 */
package com.allaren.alchemy.component.picture.loader;

import com.allaren.alchemy.component.picture.model.MediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：用来保存当前所选择的文件夹
 */


public class PictureFolderHolder
{
    private static PictureFolderHolder instance;

    private MediaFolder   currentFolder; //当前文件夹对象
    private List<MediaFolder> folders = new ArrayList<>(); //所有文件夹集合

    private PictureFolderHolder()
    {
    }

    /**
     * Checks instance twice, outside and inside a lock on the class, so that threads racing on
     * first use create only one instance.
     */
    public static PictureFolderHolder getInstance()
    {
        if (instance == null)
        {
            synchronized (PictureFolderHolder.class)
            {
                if (instance == null)
                {
                    instance = new PictureFolderHolder();
                }
            }
        }
        return instance;
    }

    public PictureFolderHolder setCurrentFolder(MediaFolder folder)
    {
        currentFolder = folder;
        return this;
    }

    /**
     * A null argument is ignored and the previous list is kept.
     */
    public void setFolders(List<MediaFolder> folders)
    {
        if (folders != null)
        {
            this.folders = folders;
        }
    }

    public List<MediaFolder> getFolders()
    {
        return folders;
    }

    public MediaFolder getCurrentFolder()
    {
        return currentFolder;
    }

    /**
     * Empties the held list in place, so a list obtained earlier from getFolders or passed to
     * setFolders is emptied too.
     */
    public void clear()
    {
        if (folders != null)
        {
            folders.clear();
        }
        currentFolder = null;
    }
}
