package com.evdetra.ztool;

/**
 * Receives the progress of a transfer; total is -1 when the length is unknown.
 */
public abstract class ProgressListener {

    private final StepFilter stepFilter = new StepFilter();

    public abstract void onProgress(long done, long total);

    public final StepFilter getStepFilter() {
        return stepFilter;
    }

    /**
     * Lets a report through only when the percent moved by at least step since the last one let
     * through; the first report always passes.
     */
    public static final class StepFilter {

        private int last = -1;

        public final boolean accept(int percent, int step) {
            if (last >= 0 && Math.abs(percent - last) < step) {
                return false;
            }
            last = percent;
            return true;
        }
    }

    public static final class Percent {

        /**
         * 0 when the total is unknown, e.g. 50 of 200 gives 25.
         */
        public static int of(long done, long total) {
            if (total <= 0) {
                return 0;
            }
            return (int) (done * 100 / total);
        }
    }
}
