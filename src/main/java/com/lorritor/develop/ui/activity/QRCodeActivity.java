/*
 * Runs a camera preview, feeds single frames to ZXing on a background thread and returns the first
 * decoded code to the caller. One Handler.Callback serves two handlers: the main handler starts
 * the preview and asks for one frame at a time, and the decode handler decodes that frame and
 * reports success or failure back. A failure asks for the next frame; a success sets the result
 * and finishes. The camera lives from surfaceCreated to surfaceDestroyed, and the decode thread
 * lives until onDestroy sends ID_QUIT.
 */
package com.lorritor.develop.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorritor.develop.R;
import com.lorritor.develop.util.Constants;
import com.lorritor.develop.util.ToastUtil;

import java.io.IOException;

/**
 * <p><b>Package:</b> com.lorritor.develop.ui.activity </p>
 * <p><b>Classname:</b> QRCodeActivity </p>
 * <p><b>Description:</b> Scans a QR code or a barcode with the camera and returns its text under
 * "QR_MSG", and the Bundle "DECODE_MODE" with int "DECODE_MODE": 10002 a QR code, 10001 a barcode.
 * Preview frames are decoded one at a time on a decode thread; Constants' ID_* are the message
 * ids. </p>
 */
public class QRCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Handler.Callback {

    /**
     * Null before surfaceCreated opens it and after surfaceDestroyed releases it.
     */
    private Camera camera;
    /** Main thread: ID_START, ID_RESTART_PREVIEW, ID_DECODE_FAILED, ID_DECODE_SUCCESS. */
    private final Handler mainHandler = new Handler(this);
    /** Decode thread: ID_DECODE, ID_QUIT. */
    private Handler decodeHandler;
    /**
     * Used only from the decode thread, and reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        findViewById(R.id.ll_head_base3_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Uses the same callback as mainHandler, so which switch cases run on which thread depends
        // only on the handler a message is sent to.
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        ((SurfaceView) findViewById(R.id.sv_qrcode_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On a device without a back-facing camera this returns null, and the
            // NullPointerException that follows is caught like any other open failure.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(this, R.string.sc_qrcode_camera_error);
            finish();
            return;
        }
        // The back camera of a phone is mounted at 90 degrees to the screen's natural orientation.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // getRotation gives 0 to 3 quarter turns. Rotation 1 gives 90 degrees, and (90 - 90 + 360)
        // % 360 = 0; rotation 3 gives 270 degrees and a result of 180.
        camera.setDisplayOrientation((90 - degrees + 360) % 360);
        mainHandler.sendEmptyMessage(Constants.ID_START);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Drops queued main-thread messages so that none of them runs against the camera released
        // below.
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(Constants.ID_DECODE, size.width, size.height, data).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.ID_START:
                camera.startPreview();
                // fall through: ask for the first frame
            case Constants.ID_RESTART_PREVIEW:
            case Constants.ID_DECODE_FAILED:
                // A one-shot callback delivers a single frame, so the next frame is requested only
                // after the previous decode fails. The null check covers messages that arrive
                // after the camera is released.
                if (camera != null) camera.setOneShotPreviewCallback(this);
                break;
            case Constants.ID_DECODE:
                // decode thread
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
                        msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
                // The luminance source spans the whole frame, from 0,0 at the full preview width
                // and height, unmirrored.
                try {
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    mainHandler.obtainMessage(Constants.ID_DECODE_SUCCESS, result).sendToTarget();
                } catch (ReaderException e) {
                    mainHandler.sendEmptyMessage(Constants.ID_DECODE_FAILED);
                } finally {
                    // Clears the reader after success or failure so that the next frame starts
                    // fresh.
                    reader.reset();
                }
                break;
            case Constants.ID_DECODE_SUCCESS:
                Result result = (Result) msg.obj;
                Bundle bundle = new Bundle();
                // A QR_CODE format gives 10002; any other format, such as a 1D barcode, gives
                // 10001.
                bundle.putInt("DECODE_MODE", result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 10002 : 10001);
                setResult(RESULT_OK, new Intent().putExtra("QR_MSG", result.getText())
                        .putExtra("DECODE_MODE", bundle));
                finish();
                break;
            case Constants.ID_QUIT:
                decodeHandler.getLooper().quit();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Queued behind any pending decode, so the looper quits only after that decode finishes.
        decodeHandler.sendEmptyMessage(Constants.ID_QUIT);
        super.onDestroy();
    }
}
