/*
 * Thrown by DownloadConfig.ensureWorkDir when no work directory is set.
 */
package com.evdetra.android.download.usesys.exception;

public final class WorkDirMissingException extends RuntimeException {

    public WorkDirMissingException() {
        super("ZDown not found work dir!");
    }

}
