/*
 * Names each kind of cache file together with the suffix text that storages pass to createTempFile
 * and getCacheFile.
 */
package com.ellerel.meddream.cache.storage.filesystem;

public enum CachedFileSuffix {
	STRUCT("struct"),
	META("meta"),
	FRAME("frame"),
	MP4("mp4"),
	MPEG("mpeg"),
	TAG("tag"),
	THUMB("thumb"),
	RAWSR("rawsr"),
	RAWDOC("rawdoc"),
	SEARCH("search"),
	ECG_FILTERED("ecg_f"),
	ECG_NOT_FILTERED("ecg"),
	OVERLAY("overlay"),
	MIN_MAX("min_max"),
	CADSR("cadsr"),
	LINE("line"),
	RAWMEAS("rawmeas"),
	WORKSPACE("workspace"),
	WSI_TILE("wsi_tile"),
	CACHED_METADATA("cached_metadata"),
	STRUCT_STAT("stat");

	private String value;

	CachedFileSuffix(String value) {
		this.value = value;
	}

	/**
	 * Returns the suffix text, which for some constants differs from the constant name;
	 * ECG_FILTERED, for example, gives ecg_f.
	 */
	public String getString() {
		return value;
	}
}
