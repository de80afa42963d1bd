package com.norrivik.apigw.model;

import java.io.InputStream;

/**
 * 文件上传的数据实体
 */
public class FileStream {

    private String fileName;
    private InputStream stream;

    /**
     * Holds the stream by reference. Nothing in this class reads, resets or closes it.
     */
    public FileStream(String fileName, InputStream stream) {
        this.fileName = fileName;
        this.stream = stream;
    }

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param stream the stream to set
	 */
	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the stream
	 */
	public InputStream getStream() {
		return stream;
	}

    
}
