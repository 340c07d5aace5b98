// Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (dm7's barcodescanner, ZBar flavour).
// The real library is served but needs a camera and native ZBar libraries that cannot run here.
// Instead of a camera preview it holds a field where the code is typed and a button that hands
// it to the ResultHandler, as a scan would. Input works between startCamera() and stopCamera();
// as in the library, a result clears the handler and stops the preview until
// resumeCameraPreview().
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private final EditText codeField;
    private final Button scanButton;

    public ZBarScannerView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        codeField = new EditText(context);
        codeField.setHint("Code");
        codeField.setSingleLine(true);
        layout.addView(codeField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        scanButton = new Button(context);
        scanButton.setText("Scan");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultHandler != null) {
                    Result result = new Result();
                    result.setContents(codeField.getText().toString());
                    ResultHandler handler = resultHandler;
                    resultHandler = null;
                    stopCamera();
                    handler.handleResult(result);
                }
            }
        });
        layout.addView(scanButton);

        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stopCamera();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        startCamera();
    }

    public void startCamera() {
        codeField.setEnabled(true);
        scanButton.setEnabled(true);
    }

    public void stopCamera() {
        codeField.setEnabled(false);
        scanButton.setEnabled(false);
    }
}
