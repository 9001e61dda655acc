/*
 * Turns a text passed in the fragment arguments under the key "Qr" into a 500×500 QR code bitmap
 * and shows it in an ImageView. onCreateView reads the argument, builds the bitmap with
 * TextToImageEncode and wires two buttons: one replaces the screen with the dashboard fragment,
 * the other pops the back stack. It also dismisses the host's progress dialog, so the host must be
 * a MainActivity.
 */
package com.welberix.bnixfree;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

public class QrGenerateTicketFragment extends Fragment
{

    /**
     * Set from the "Qr" argument in onCreateView and then encoded.
     */
    public String mat;
    public ImageView Qr;
    public Button terminer;

    /**
     * ZXing builds a BitMatrix of QR modules, and each cell is copied row by row into an int
     * array, black when the bit is set and white otherwise. If the encoder rejects the input with
     * IllegalArgumentException, the method returns null; a WriterException goes to the caller.
     */
    public final Bitmap TextToImageEncode(String Value) throws WriterException
    {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(Value, BarcodeFormat.QR_CODE,500,500);
        } catch (IllegalArgumentException Illegalargumentexception) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
        for (int y = 0; y < bitMatrixHeight; y++) {
            // Start index of row y in the row-major array: with width 500, y = 2 gives 1000, so
            // pixel (3, 2) lands at 1003.
            int offset = y * bitMatrixWidth;
            for (int x = 0; x < bitMatrixWidth; x++) {
                // getResources needs the fragment to be attached to a context, so this runs only
                // from onCreateView onward.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.colorBlack) :
                        getResources().getColor(R.color.colorWhite);
            }
        }
        // ARGB_4444 uses 16 bits per pixel, which is enough for two flat colours.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_qr_generate_ticket, container, false);
        // getArguments is null when the fragment was created without a bundle, and then mat keeps
        // its previous value.
        Bundle bundle = getArguments();
        // Check if bundle is not null
        if (bundle != null) {
            // Retrieve the QR content from the arguments
            mat = bundle.getString("Qr");
        }
        Qr = (ImageView) view.findViewById(R.id.qr_pay);
        terminer = (Button)view.findViewById(R.id.terminer);
        String Value = mat.toString();
        try {
            // A null bitmap from a rejected input leaves the ImageView without an image.
            Bitmap bitmap = TextToImageEncode(Value);
            Qr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        terminer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the content of target_container for a new dashboard fragment with a
                // slide-left animation, under that tag.
                Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), getActivity(), "DashboardParticulierActivityFragment", Utils.AnimationType.SLIDE_LEFT);
            }
        });
        ImageButton ibBack = view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
            }
        });
        // The activity is tried first and the context is the fallback; both are cast to
        // MainActivity.
        if(getActivity()!=null)
            ((MainActivity) getActivity()).progressDialog.dismiss();
        else if(getContext()!=null)
            ((MainActivity) getContext()).progressDialog.dismiss();


        return view;

    }


}
