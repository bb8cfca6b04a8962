/*
 * Three setup hooks an implementer provides: building views, wiring click handlers and issuing
 * requests.
 */
package com.welnenia.zqzj.interfaceImp;

public interface InitImp {
    void initView();
    void initOnClick();
    void request();
}
