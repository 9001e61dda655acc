/*
 * Stand-in for info.androidhive.barcode.BarcodeReader, from the androidhive barcode reader
 * library (info.androidhive:barcode-reader), which the Maven registry does not serve.
 * A small working replacement written from the app's callers (ScannerActivity,
 * ScanActivityFragment), not from the library's source.
 *
 * The camera can't be had here, so the fragment holds a text field and a "Valider" button in
 * place of the camera preview: the code typed in is handed to the listener as a scanned
 * com.google.android.gms.vision.barcode.Barcode (the real class, from play-services-vision).
 * Several codes, one per line, go to onScannedMultiple; an empty field to onScanError.
 * The listener is the parent fragment, else the host activity, whichever implements
 * BarcodeReaderListener.
 */
package info.androidhive.barcode;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeReader extends Fragment {

    public interface BarcodeReaderListener {

        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        /**
         * This is an empty default here; in the library this method is abstract, as is
         * onScanError.
         */
        default void onBitmapScanned(SparseArray<Barcode> sparseArray) {
        }

        default void onScanError(String errorMessage) {
        }

        /**
         * This is never called here; the library calls it when the camera permission is refused.
         */
        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener mListener;

    public BarcodeReader() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof BarcodeReaderListener) {
            mListener = (BarcodeReaderListener) getParentFragment();
        } else if (context instanceof BarcodeReaderListener) {
            mListener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView label = new TextView(context);
        label.setText("Caméra indisponible : saisissez le code scanné");
        root.addView(label);

        EditText code = new EditText(context);
        code.setHint("Code");
        code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        root.addView(code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button validate = new Button(context);
        validate.setText("Valider");
        // Runs on the main thread at the tap; the library calls its listener from its detector's
        // thread as codes are seen.
        validate.setOnClickListener(v -> handOver(code.getText().toString()));
        root.addView(validate);

        return root;
    }

    private void handOver(String text) {
        if (mListener == null) {
            return;
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            String value = line.trim();
            if (!value.isEmpty()) {
                barcodes.add(toBarcode(value));
            }
        }
        if (barcodes.isEmpty()) {
            mListener.onScanError("Aucun code saisi");
        } else if (barcodes.size() == 1) {
            mListener.onScanned(barcodes.get(0));
        } else {
            mListener.onScannedMultiple(barcodes);
        }
    }

    private static Barcode toBarcode(String value) {
        Barcode barcode = new Barcode();
        // Always a text QR code with no corner points, whatever was typed; a detected Barcode
        // carries the format it was read in.
        barcode.format = Barcode.QR_CODE;
        barcode.valueFormat = Barcode.TEXT;
        barcode.rawValue = value;
        barcode.displayValue = value;
        return barcode;
    }
}
