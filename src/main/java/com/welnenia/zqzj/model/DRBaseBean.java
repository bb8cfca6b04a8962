/*
 * Empty Serializable base, so model beans that extend it are serializable types.
 */
package com.welnenia.zqzj.model;

import java.io.Serializable;

public class DRBaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public DRBaseBean(){}

}
