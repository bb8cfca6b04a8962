/*
 * Pairs a progress dialog with a list of image paths, starting empty, as one bean.
 */
package com.welnenia.zqzj.model;

import com.welnenia.zqzj.ui.view.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class UpLoadFileBean extends DRBaseBean{
	private static final long serialVersionUID = 1L;
	public ProgressDialog progressDialog;
	public List<String> imgPaths = new ArrayList<String>();
	
}
