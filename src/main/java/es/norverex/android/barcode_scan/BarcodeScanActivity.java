/*
 * Feeds camera preview frames to a ZXing reader limited to four retail formats and finishes with
 * the first code it decodes. The camera opens only while the CAMERA permission is held, either in
 * onResume or on the grant, and is released in onPause. The preview needs both the camera and the
 * SurfaceHolder, which can arrive in either order, so openCamera and surfaceCreated each start it
 * once the other is ready. Every preview frame goes through onPreviewFrame. A refused permission,
 * a failed open or a preview error finishes the activity without setting a result.
 */
package es.norverex.android.barcode_scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import es.norverex.android.R;
import es.norverex.android.barcode_scan.camera.FrontLightMode;
import es.norverex.android.ui.bases.BaseActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a product barcode (EAN-13, EAN-8, UPC-A, UPC-E) from the camera preview; the first code
 * read goes back as "result-text" with its "result-format".
 */
@SuppressWarnings("deprecation")
public class BarcodeScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Matched in onRequestPermissionsResult to pick out this permission request from others.
     */
    private static final int CAMERA_REQUEST = 913;

    /**
     * One reader serves the whole activity. The hints set in onCreate stay on it, and
     * decodeWithState reuses them for every frame.
     */
    private final MultiFormatReader _reader = new MultiFormatReader();
    private Camera _camera;
    private SurfaceHolder _holder;

    /**
     * The device has a camera to scan with.
     */
    public static boolean minRequirements(Context context) {
        // Any camera counts here, front or external, while openCamera asks Camera.open for the
        // back-facing one.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        setTitle(R.string.btn_scan_barcode);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        _reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);

        // Until the permission is granted, onResume skips opening and the grant callback opens the
        // camera instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback before stopping keeps frames from reaching a released camera.
        // Nulling the field lets openCamera open it again on the next resume.
        if (_camera != null) {
            _camera.setPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the base class.
        if (requestCode != CAMERA_REQUEST) return;
        // An empty result array counts as a refusal and closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    private void openCamera() {
        // Both onResume and the permission grant can call this, so an already open camera is kept.
        if (_camera != null) return;
        try {
            _camera = Camera.open();
        } catch (RuntimeException e) {
            finish();
            return;
        }
        // Camera.open returns null when the device has no back-facing camera. The activity then
        // stays open with no preview.
        if (_camera == null) return;
        // The torch is turned on only when the stored front-light preference is ON.
        if (FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(this)) == FrontLightMode.ON) {
            Camera.Parameters parameters = _camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            _camera.setParameters(parameters);
        }
        _camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (_holder != null) startPreview();
    }

    private void startPreview() {
        try {
            _camera.setPreviewDisplay(_holder);
            _camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _holder = holder;
        if (_camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no holder, a later openCamera waits for surfaceCreated before starting the preview.
        _holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview is NV21: its first width x height bytes are the luminance
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // decodeWithState throws NotFoundException when the frame holds no code in the allowed
            // formats.
            Result result = _reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result-text", result.getText());
            intent.putExtra("result-format", result.getBarcodeFormat().name());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Runs after every attempt, whether a code was found or not, so each frame starts from
            // a cleared reader.
            _reader.reset();
        }
    }
}
