/*
 * Base for a lowest-priority daemon thread that waits a startup delay, then calls the subclass's
 * doLoop and sleeps the loop interval, repeating until stopIt clears the looping flag. Exceptions
 * from doLoop are logged and the loop goes on. The busy flag is only stored and returned here, for
 * subclasses to set around their work.
 */
package com.welrifen.util;

public abstract class LoopingThread extends Thread {
    private long loopIntervalSeconds = 21600; //6 hours
    private int startupDelaySeconds = 1;
    private boolean looping = true;
    private boolean busy = false;

    public LoopingThread() {
        super();
        // getThreadName is abstract and is called from this constructor, so a subclass's
        // implementation runs before that subclass's own fields are initialized.
        setName(getThreadName());
        setDaemon(true);
    }

    public boolean isBusy() {
        return busy;
    }

    protected void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setStartupDelaySeconds(int seconds) {
        this.startupDelaySeconds = seconds;
    }

    public int getStartupDelaySeconds() {
        return this.startupDelaySeconds;
    }

    public void setLoopIntervalSeconds(long loopIntervalSeconds) {
        this.loopIntervalSeconds = loopIntervalSeconds;
    }

    public long getLoopIntervalSeconds() {
        return loopIntervalSeconds;
    }

    public void stopIt() {
        LOG.i(this, "Stopping " + getThreadName());
        this.looping = false;
        // The interrupt wakes the thread from its sleep, so the looping check runs at once rather
        // than after up to a full interval.
        interrupt();
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        try {
            if (startupDelaySeconds > 0) {
                LOG.i(this, "Waiting " + startupDelaySeconds + " seconds before start");
                // An interrupt during this sleep ends run through the outer catch, before any
                // doLoop call.
                sleep(startupDelaySeconds * 1000);
            }

            while (true) {
                if (!looping) {
                    LOG.w(this, "Stopping looping");
                    break;
                }
                try {
                    doLoop();
                } catch (Exception e) {
                    LOG.e(this, "Unexpected exception, continuing", e);
                }

                try {
                    sleep(loopIntervalSeconds * 1000);
                } catch (InterruptedException e) {
                    LOG.i(this, "Interrupted: " + e);
                }
            }
        } catch (InterruptedException e) {
            LOG.w(this, "Terminated during startup sleep");
        } catch (Exception e) {
            LOG.w(this, "Terminated unexpectedly: " + e);
        }
    }

    public abstract String getThreadName();

    public abstract void doLoop() throws Exception;


}
