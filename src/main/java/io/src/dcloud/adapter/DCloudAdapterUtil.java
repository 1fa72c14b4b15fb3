package io.src.dcloud.adapter;

import io.dcloud.appstream.StreamDownloadService;

/**
 * The classes this host plugs into the runtime.
 */
public class DCloudAdapterUtil {

	/** The service that downloads and installs app packages. */
	public static Class<?> getDownloadServiceClass() {
		// Only the class is returned; creating and starting the service is left to the caller.
		return StreamDownloadService.class;
	}
}
