package com.rentalio.kitaboocloud.enums;

/**
 * Download / unzip state of a shelf book, in the order a download runs through them.
 */
public enum BookState {
	NOT_STARTED, INITIALIZE, WAITING_TO_BE_IN_QUEUE, IN_QUEUE, STARTED, DOWNLOADING, PAUSED, DOWNLOAD_ERROR, COMPLETED, DOWNLOADED, UNZIPPING, UNZIPPED, UNZIP_ERROR
}
