/*
 * Formats log lines and prints them to the Android logcat, and can also append them to rolling
 * text files. Output is gated per key by a numeric level in tagLevels. A persisted call turns its
 * message into a pooled LogEntry and adds it to the pending queue. flush then drains that queue
 * through writeEntries, either on the calling thread or on a single background thread, and the
 * flushing flag lets only one drain run at a time. resolveLogFile picks the file, and each line is
 * written and flushed one at a time.
 */
package com.zalsario.athu200am;

import android.util.Log;

import com.zalsario.athu200am.athu200ab.LogEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AiotLog {
    /**
     * Stands in for a null or empty key, both when levels are looked up and when the key column is
     * written to file; the class-load time in milliseconds makes it differ between processes.
     */
    private static String defaultTag = "AiotLog_" + System.currentTimeMillis();
    /**
     * Maps each key to a threshold from 0 to 5; a key that is missing here reads as 0, which turns
     * off all output for that key.
     */
    private static ConcurrentHashMap<String, Integer> tagLevels = new ConcurrentHashMap();
    private static String globalTag = "AIOT";
    private static final AtomicBoolean showThread = new AtomicBoolean(true);
    private static final AtomicBoolean showMethod = new AtomicBoolean(true);
    private static final AtomicBoolean showLocation = new AtomicBoolean(true);
    private static final String LINE_SEPARATOR = System.lineSeparator();
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * True while a drain is running or queued; flush sets it with compareAndSet, so a second drain
     * never overlaps the first.
     */
    private static AtomicBoolean flushing = new AtomicBoolean(false);
    /**
     * Unbounded queue of entries waiting to be written to file; writeEntries removes them in FIFO
     * order.
     */
    private static BlockingQueue<LogEntry> pending = new LinkedBlockingQueue();
    /**
     * With a single thread, background drains run one after another and never write to the file at
     * the same time.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until set elsewhere; while it is null, file output is off and queued entries are
     * dropped when polled.
     */
    private static File logDir = null;
    private static File currentFile = null;

    /**
     * Returns null while logDir is unset, and callers then write nothing. Otherwise it keeps
     * currentFile until getStreamSize(currentFile) reaches 31457280 (30 * 1024 * 1024).
     */
    private static File resolveLogFile() {
        if (logDir == null) {
            return null;
        } else {
            // A new file is also started on the first call, when no file has been chosen yet.
            boolean needNew = currentFile == null;
            if (!needNew && com.zalsario.athu200am.athu200ac.StreamUtils.getStreamSize(currentFile) >= 31457280L) {
                needNew = true;
            }

            if (needNew) {
                long now = System.currentTimeMillis();
                currentFile = new File(logDir, "logcat_" + fileNameFormat.format(now) + ".txt");
            }

            return currentFile;
        }
    }

    /**
     * Checks the level against the key that null maps to, which is defaultTag.
     */
    public static boolean isLoggable(int level) {
        return isLoggable(null, level);
    }

    public static int getLevel(String key) {
        if (key == null || key.isEmpty()) {
            key = defaultTag;
        }

        Integer level = tagLevels.get(key);
        return level == null ? 0 : level;
    }

    /**
     * The level values match the android.util.Log priorities (VERBOSE 2 through ASSERT 7). A
     * higher threshold lets more through: with a threshold of 3, INFO, WARN and ERROR pass but
     * DEBUG and VERBOSE do not. Any other level value passes whenever the threshold is not 0.
     */
    public static boolean isLoggable(String key, int level) {
        int currLevel = getLevel(key);
        if (currLevel == 0) {
            return false;
        } else {
            boolean isLoggable = false;
            switch(level) {
                case 2:
                case 7:
                    isLoggable = currLevel >= 5;
                    break;
                case 3:
                    isLoggable = currLevel >= 4;
                    break;
                case 4:
                    isLoggable = currLevel >= 3;
                    break;
                case 5:
                    isLoggable = currLevel >= 2;
                    break;
                case 6:
                    isLoggable = currLevel >= 1;
                    break;
                default:
                    isLoggable = true;
            }

            return isLoggable;
        }
    }

    /**
     * Opens the file in append mode, so after a restart, or when the same name is resolved again,
     * lines are added to the end of the existing file. Returns null if the open fails, and the
     * caller then stops writing.
     */
    private static BufferedWriter createWriter(File file) {
        if (file == null) {
            return null;
        } else {
            BufferedWriter writer = null;

            try {
                writer = new BufferedWriter(new FileWriter(file, true));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return writer;
        }
    }

    /**
     * Writes up to count queued entries, one line each. A negative count drains until the queue is
     * empty, and 0 writes nothing. Each line reads: time, key, level letter, a slash, tag, a
     * space, the message.
     */
    private static void writeEntries(int count) {
        if (!pending.isEmpty()) {
            BufferedWriter writer = null;
            File logFile = null;
            int written = 0;

            while(true) {
                // Keeps looping while the count is unlimited or still below its cap. Once the cap
                // is reached, or poll finds the queue empty, control falls through to the close
                // below.
                if (count < 0 || count > 0 && written < count) {
                    LogEntry entry = pending.poll();
                    if (entry != null) {
                        ++written;

                        try {
                            // The file is resolved again for every entry, so a rollover at the
                            // size cap takes effect between two lines.
                            File targetFile = resolveLogFile();
                            if (targetFile == null) {
                                if (writer != null) {
                                    try {
                                        writer.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                                return;
                            }

                            // reopen the writer when none is open or the log file has rolled over
                            if (logFile == null || writer == null || !logFile.getName().equals(targetFile.getName())) {
                                if (writer != null) {
                                    try {
                                        writer.close();
                                    } catch (Exception ignored) {
                                    }
                                }

                                logFile = targetFile;
                                writer = createWriter(targetFile);
                            }

                            // If the file could not be opened, this entry and the rest of the
                            // queue are left unwritten until the next flush. The finally block
                            // still recycles this entry.
                            if (writer == null) {
                                return;
                            }

                            long time = entry.getTime();
                            int level = entry.getLevel();
                            String tag = entry.getKey();
                            String xTag = entry.getTag();
                            String message = entry.getMessage();
                            if (tag == null || tag.isEmpty()) {
                                tag = defaultTag;
                            }

                            writer.append(timeFormat.format(time));
                            writer.append(" ").append(tag);
                            writer.append(" ");
                            if (level == 7) {
                                writer.append("WTF");
                            } else if (level == 2) {
                                writer.append("V");
                            } else if (level == 3) {
                                writer.append("D");
                            } else if (level == 4) {
                                writer.append("I");
                            } else if (level == 5) {
                                writer.append("W");
                            } else if (level == 6) {
                                writer.append("E");
                            } else {
                                writer.append("UNKNOWN");
                            }

                            writer.append("/");
                            if (xTag == null) {
                                xTag = "";
                            }

                            writer.append(xTag);
                            writer.append(" ").append(message);
                            writer.newLine();
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        } finally {
                            // Runs on every path, including return and exception, so each polled
                            // entry goes back to the pool exactly once. Flushing after each line
                            // keeps the file current at the cost of one write per entry.
                            entry.recycle();
                            if (writer != null) {
                                try {
                                    writer.flush();
                                } catch (Exception ignored) {
                                }
                            }

                        }
                    }
                }

                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
        }
    }

    /**
     * Levels outside 2 to 7 print nothing. The persist argument is not read here.
     */
    private static void printToLogcat(int level, String tag, boolean persist, String message) {
        if (level == 7) {
            Log.wtf(tag, message);
        } else if (level == 2) {
            Log.v(tag, message);
        } else if (level == 3) {
            Log.d(tag, message);
        } else if (level == 4) {
            Log.i(tag, message);
        } else if (level == 5) {
            Log.w(tag, message);
        } else if (level == 6) {
            Log.e(tag, message);
        }

    }

    /**
     * A count of 1 writes one entry on the caller's thread. If more entries arrived meanwhile, it
     * then clears the flag and recurses with -1 to hand the rest to the executor. Any other count
     * submits a full drain to the background thread. A call made while a drain is active does
     * nothing, and its entries wait in the queue for that or a later drain.
     */
    private static void flush(int count) {
        if (!pending.isEmpty()) {
            if (flushing.compareAndSet(false, true)) {
                if (count == 1) {
                    try {
                        writeEntries(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        flushing.set(false);
                        if (!pending.isEmpty()) {
                            flush(-1);
                        }

                    }

                } else {
                    executor.submit(new Runnable() {
                        public void run() {
                            try {
                                writeEntries(count);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                flushing.set(false);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the final message as an optional "<threadId-threadName> " prefix,
     * "[SimpleClass.method] ", "(File.java:line) ", the text, and the stack trace of tr on a new
     * line. It sends the message to logcat, and when persist is set it also queues the message for
     * the file.
     */
    private static void log(String key, int level, String tag, boolean persist, String message, Throwable tr, StringBuilder destBuf, int callerOffset) {
        if (isLoggable(key, level)) {
            long timestamp = System.currentTimeMillis();
            if (tag == null) {
                tag = globalTag;
            }

            if (message == null) {
                message = "";
            }

            if (destBuf == null) {
                destBuf = new StringBuilder();
            }

            Thread currThread = Thread.currentThread();
            if (showThread.get()) {
                destBuf.append("<").append(currThread.getId()).append("-").append(currThread.getName()).append("> ");
            }

            if (showMethod.get() || showLocation.get()) {
                StackTraceElement[] elements = currThread.getStackTrace();
                // Reads the stack element at callerOffset + 2, capped at the last element. The
                // public log passes 3, so element 5 is used when the trace has more than six
                // entries. An empty trace gives index -1 and no caller info.
                int index = elements.length - 1;
                if (callerOffset + 2 < index) {
                    index = callerOffset + 2;
                }

                StackTraceElement element = index >= 0 ? elements[index] : null;
                if (element != null) {
                    if (showMethod.get()) {
                        String className = element.getClassName();
                        // Keeps only the part after the last dot: a.b.Foo becomes Foo. A name with
                        // no dot stays whole, because lastIndexOf returns -1 and the substring
                        // starts at 0.
                        className = className.substring(className.lastIndexOf(".") + 1);
                        destBuf.append("[").append(className).append(".").append(element.getMethodName()).append("] ");
                    }

                    if (showLocation.get()) {
                        destBuf.append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(") ");
                    }
                }
            }

            destBuf.append(message);
            if (tr != null) {
                destBuf.append("\n").append(Log.getStackTraceString(tr));
            }

            message = destBuf.toString();
            printToLogcat(level, tag, persist, message);
            if (persist) {
                LogEntry entry = LogEntry.obtain();
                entry.setTime(timestamp);
                entry.setLevel(level);
                entry.setKey(key);
                entry.setTag(tag);
                entry.setMessage(message);
                if (pending.offer(entry)) {
                    // A size of 1 means this entry went into an empty queue, so it is written on
                    // the caller's thread. A larger queue is drained in the background.
                    flush(pending.size() == 1 ? 1 : -1);
                }

            }
        }
    }

    private static void log(String key, int level, String tag, boolean persist, String message, Throwable tr, int callerOffset) {
        log(key, level, tag, persist, message, tr, null, callerOffset);
    }

    /**
     * Goes through the full gating and formatting path with persist false, so this call prints
     * only to logcat. The offset of 3 selects the stack element of the method that called it.
     */
    public static void log(int level, String tag, String msg) {
        log(null, level, tag, false, msg, null, 3);
    }
}
