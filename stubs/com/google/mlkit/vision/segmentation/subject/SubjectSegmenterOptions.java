// Stand-in for ML Kit's SubjectSegmenterOptions: which outputs to make and where to run.
package com.google.mlkit.vision.segmentation.subject;

import java.util.concurrent.Executor;

public final class SubjectSegmenterOptions {

    final boolean foregroundConfidenceMask;
    final boolean foregroundBitmap;
    final Executor executor;

    private SubjectSegmenterOptions(boolean foregroundConfidenceMask, boolean foregroundBitmap,
                                    Executor executor) {
        this.foregroundConfidenceMask = foregroundConfidenceMask;
        this.foregroundBitmap = foregroundBitmap;
        this.executor = executor;
    }

    /**
     * This builder has no enableMultipleSubjects, which ML Kit's has, so results here never carry
     * per-subject outputs.
     */
    public static final class Builder {
        private boolean foregroundConfidenceMask;
        private boolean foregroundBitmap;
        private Executor executor;

        public Builder enableForegroundConfidenceMask() {
            foregroundConfidenceMask = true;
            return this;
        }

        public Builder enableForegroundBitmap() {
            foregroundBitmap = true;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(foregroundConfidenceMask, foregroundBitmap, executor);
        }
    }
}
