/*
 * Untitled screen that shows the PDF intro layout and closes itself when its OK button is tapped.
 */
package com.alritor.filebrowserlite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class PDFIntro extends Activity {
	private Button okay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_intro);
		okay = (Button) findViewById(R.id.ok_button);
		okay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
