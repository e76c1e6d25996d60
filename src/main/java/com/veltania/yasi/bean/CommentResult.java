/*
 * Holds a list of CommentInfo entries, exposed through a single getter with no setter.
 */
package com.veltania.yasi.bean;

import java.io.Serializable;
import java.util.List;

public class CommentResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<CommentInfo> comments;

	public List<CommentInfo> getComments() {
		return comments;
	}
}
