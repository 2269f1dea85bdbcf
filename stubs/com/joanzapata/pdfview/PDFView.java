// Stand-in for com.joanzapata.pdfview.PDFView (android-pdfview library), which renders PDF pages.
// This one does not render: it reads the document, counts its page objects ("/Type /Page"; pages
// kept only in compressed object streams are not seen), keeps the page shown (1-based, held within
// 1..page count), reports it through the OnPageChangeListener and draws the page number.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
    }

    public Configurator fromFile(final File file) {
        return new Configurator() {
            @Override
            InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator() {
            @Override
            InputStream open() throws IOException {
                return getContext().getAssets().open(assetName);
            }
        };
    }

    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(1, Math.min(page, pageCount));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void recycle() {
        pageCount = 0;
        currentPage = 0;
        onPageChangeListener = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentPage > 0) {
            canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    public abstract class Configurator {

        private int defaultPage = 1;
        private OnPageChangeListener listener;

        abstract InputStream open() throws IOException;

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Reads and counts the whole document on the calling thread, so the listener hears of the
         * default page before load() returns. The library instead decodes the document in a
         * background task.
         */
        public void load() {
            recycle();
            try {
                InputStream in = open();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                Matcher m = PAGE_OBJECT.matcher(out.toString("ISO-8859-1"));
                while (m.find()) {
                    pageCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            onPageChangeListener = listener;
            jumpTo(defaultPage);
        }
    }
}
