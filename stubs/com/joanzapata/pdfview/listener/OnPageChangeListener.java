// Stand-in for com.joanzapata.pdfview.listener.OnPageChangeListener (android-pdfview library):
// told the page shown (1-based) and the document's page count.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
