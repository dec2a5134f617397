/*
 * Holds events as strings in an in-memory FIFO that is loaded from a file on construction and
 * rewritten to it, one event per line. Each entry gets an increasing index from a per-instance
 * counter starting at zero, plus a creation time taken from elapsed realtime. Callers take a
 * bounded batch with getSendData, then remove it with delSendData using the batch's last index.
 * push, delSendData, getSendData and hasData are synchronized; flushToFile snapshots the queue
 * under the lock and writes the file outside it.
 */
package com.misarel.gsp.android.dc.helper;

import android.content.Context;
import android.os.SystemClock;

import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.hei.android.utils.HeLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DataQueue {

    private static final String TAG = "[DataQueue] ";

    /**
     * index orders entries and is the key delSendData removes by; time is elapsed realtime at
     * creation, not wall-clock time.
     */
    public static class Entry {
        public long time;
        public int index;
        public String data;

        public Entry(int index, long time, String data) {
            this.time = time;
            this.index = index;
            this.data = data;
        }

    }

    private LinkedList<Entry> queue = new LinkedList<Entry>();
    private boolean queueChanged = false;
    /**
     * Next index to hand out, so maxIndex - 1 is the newest entry's index.
     */
    private int maxIndex = 0;
    private boolean fileExists = false;
    private String filePath;

    public DataQueue(Context context, String fileName) {
        try {
            long t = System.currentTimeMillis();
            filePath = context.getFilesDir() + "/" + fileName;
            //加载本地数据
            readFromFile(filePath, queue);
            HeLog.d(TAG + "加载上次未发送数据耗时:" + (System.currentTimeMillis() - t) + ",记录数量" + queue.size());
        } catch (Exception e) {
            HeLog.d(TAG + e.toString());
        }
    }

    private static long getCurrentTimeMillis() {
        return SystemClock.elapsedRealtime();
    }


    Entry createEntry(String data) {
        return new Entry(maxIndex++, getCurrentTimeMillis(), data);
    }

    /**
     * Beyond 1024 entries the current head is dropped, so the oldest events are lost first.
     */
    public synchronized void push(String data) {
        Entry e = createEntry(data);
        queue.add(e);
        //缓存日志文件过多
        while (queue.size() > 1024) {
            HeLog.d(TAG + "缓存日志太多, size:" + queue.size() + ",删除部分日志日志.....");
            queue.poll();
        }
        queueChanged = true;
    }


    /**
     * Removes entries from the head up to and including maxIndex. When maxIndex is the newest
     * index, the whole queue is cleared in one step.
     */
    public synchronized void delSendData(int maxIndex) {
        if (maxIndex != this.maxIndex - 1) {
            while (true) {
                Entry e = queue.peek();
                if (e == null) {
                    break;
                }
                if (e.index > maxIndex) {
                    break;
                }
                queue.poll();
            }
        } else { //如果最后一条数据索引等于本次发送日志的最大的索引,可直接清空LinkQueue
            queue.clear();
        }
        queueChanged = true;
    }

    /**
     * Deletes the file once the queue is empty. Otherwise it writes only when something changed
     * and the oldest entry is older than DcConst.PERSISTENT_INTERVAL. Copying the list under the
     * lock keeps the file I/O from blocking push.
     */
    public void flushToFile() {
        List<Entry> list = null;
        synchronized (this) {
            //计算最新队列的时间
            long timestamp = getQueueStartTime();
            if (timestamp == 0) {
                if (fileExists) {
                    File f = new File(filePath);
                    f.delete();
                    fileExists = false;
                }
                return;
            }
            //每5秒刷一次磁盘文件
            if (queueChanged && (getCurrentTimeMillis() > timestamp + DcConst.PERSISTENT_INTERVAL)) {
                queueChanged = false;
                list = new ArrayList<Entry>(queue);
            }
        }
        if (list != null) {
            writeToFile(filePath, list);
        }
    }

    //每次最多发送40960字节或20条数据
    public synchronized List<Entry> getSendData() {
        int currentSize = 0;
        List<Entry> events = new ArrayList<Entry>(DcConst.LIMITED_POST_COUNT);
        for (Entry item : queue) {
            events.add(item);
            //计算每次发送数据总量
            currentSize += item.data.length() + 1; //+1 for comma
            if (currentSize >= DcConst.LIMITED_POST_LENGTH || events.size() == DcConst.LIMITED_POST_COUNT) {
                break;
            }
        }
        return events;
    }

    public synchronized boolean hasData() {
        return queue.size() > 0;
    }

    /**
     * Returns 0 for an empty queue, which flushToFile takes as the signal to delete the file.
     */
    private long getQueueStartTime() {
        Entry e = queue.peek();
        if (e != null) {
            return e.time;
        } else {
            return 0;
        }
    }

    /**
     * A missing file returns early and leaves fileExists false; if the file existed, fileExists
     * becomes true even when reading stops partway on an IOException.
     */
    private void readFromFile(String path, Queue<Entry> dst) {
        BufferedReader reader = null;
        String line;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                dst.add(createEntry(line));
            }
        } catch (IOException e1) {
            HeLog.e(TAG, "读取本地缓存文件失败", e1);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        fileExists = true;
    }

    /**
     * Overwrites the whole file with the snapshot. On an IOException the error is logged and
     * fileExists is left unchanged.
     */
    private void writeToFile(String path, List<Entry> src) {
        long time1 = System.currentTimeMillis();
        BufferedWriter writer = null;
        File file;
        try {
            file = new File(path);
            writer = new BufferedWriter(new FileWriter(file));
            for (Entry e : src) {
                writer.write(e.data);
                writer.write('\n');
            }
            writer.flush();
            HeLog.d(TAG + "数据写到本时间:" + (System.currentTimeMillis() - time1) + ",记录条数:" + src.size());
            fileExists = true;
        } catch (IOException ex) {
            HeLog.e(TAG, "同步内存数据到本地失败", ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


}
