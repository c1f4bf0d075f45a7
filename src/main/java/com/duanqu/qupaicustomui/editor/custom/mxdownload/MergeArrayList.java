/*
 * Keeps values in insertion order in a list and also keyed in a map, so callers can reach an item
 * by position or by key. For DownloadInfo values the key is the item's URL, and items with an
 * empty URL are skipped. Mutating methods except clean lock on the class object, so every instance
 * shares one lock, while reads and size take no lock. size counts map entries, so it differs from
 * the list length when values are not DownloadInfo or the same URL was added more than once.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeArrayList<K, V> {

    private final List<V> downloadInfoList;
    private final Map<K, V> downloadInfoMap;

    public MergeArrayList() {
        downloadInfoList = new ArrayList<V>();
        downloadInfoMap = new HashMap<K, V>();
    }
    public Map<K, V> getMap() {
        return downloadInfoMap;
    }

    public List<V> getList() {
        return downloadInfoList;
    }

    /**
     * Unlike add, a URL already in the map is overwritten and the item is still appended, so the
     * list can hold duplicates; values that are not DownloadInfo go only to the list.
     */
    public void addAllByArraryList(List<V> dataList) {
    	synchronized (MergeArrayList.class) {
	        if (dataList != null && dataList.size() > 0) {
	        	for (int i = 0; i < dataList.size(); i++) 
	            {
	        		V v = dataList.get(i);
		            if (v 
		                    instanceof DownloadInfo) {
		                DownloadInfo downloadInfoV = (DownloadInfo) v;
		                String url = downloadInfoV.getUrl();
		                if(TextUtils.isEmpty(url))
		                	continue;
		                downloadInfoMap.put((K)url, v);
		            }
		            downloadInfoList.add(v);
	        	}
	           
	        }
		}

    }


    /**
     * Values that are not DownloadInfo go only to the list; of two items with the same URL only
     * the first is kept.
     */
    public void add(V value) {
    	synchronized (MergeArrayList.class) {
            if (value instanceof DownloadInfo) {
                DownloadInfo downloadInfoV = (DownloadInfo) value;
                String url = downloadInfoV.getUrl();
                if(TextUtils.isEmpty(url)){
                    return;
                }
                if (downloadInfoMap.containsKey(url)) {
                    return;
                }
                downloadInfoMap.put((K) url, value);
            }
            downloadInfoList.add(value);
		}
    }

    /**
     * A key already present leaves both map and list untouched.
     */
    public void put(K key, V value) {
    	synchronized (MergeArrayList.class) {
            if (!downloadInfoMap.containsKey(key)) {

                downloadInfoMap.put(key, value);
                downloadInfoList.add(value);
            }
		}
    }
    
    public int size() {
         return downloadInfoMap.size();
    }

    /**
     * A String argument is treated as a key; anything else as a value, and only DownloadInfo
     * values are removed, found by their URL.
     */
    public void remove(Object obj) {
    	synchronized (MergeArrayList.class) {
            if (obj instanceof String) {
                removeByKey((K) obj);
            } else {
                removeByValue((V) obj);
            }
		}
    }

    private void removeByValue(V value) {
        if (value instanceof DownloadInfo) {
            DownloadInfo downloadInfoV = (DownloadInfo) value;
            if (downloadInfoMap.containsKey(downloadInfoV.getUrl())) {
                downloadInfoMap.remove(downloadInfoV.getUrl());
                // List.remove uses equals and removes the first equal element.
                downloadInfoList.remove(downloadInfoV);
            }
        }
    }

    private void removeByKey(K key) {
        if (downloadInfoMap.containsKey(key)) {
            V value = downloadInfoMap.get(key);
            downloadInfoList.remove(value);
            downloadInfoMap.remove(key);

        }
    }

    public void clean() {
        if (null != downloadInfoMap) {
        	downloadInfoMap.clear();
        }
        if (null != this.downloadInfoList) {
        	this.downloadInfoList.clear();
        }
    }

    /**
     * A position past the end gives null instead of throwing; a negative position still throws
     * from ArrayList.get.
     */
    public V get(int position) {
        return position < downloadInfoList.size() ? downloadInfoList.get(position) : null;
    }

    public boolean contains(V value) {
        return downloadInfoList.contains(value);
    }

    public int indexOf(V value) {
        return downloadInfoList.indexOf(value);
    }

    /**
     * Inserts without the empty-URL and duplicate checks of add(V); an existing map entry for the
     * same URL is replaced.
     */
    public void add(int position, V v) {
    	synchronized (MergeArrayList.class) {
            downloadInfoList.add(position, v);
            if (v instanceof DownloadInfo) {

                DownloadInfo downloadInfoV = (DownloadInfo) v;
                downloadInfoMap.put((K) downloadInfoV.getUrl(), v);
            }
		}
    }

    /**
     * Only keyed values are found: DownloadInfo URLs or keys given to put.
     */
    public V get(K key) {
        return downloadInfoMap.get(key);
    }
}
