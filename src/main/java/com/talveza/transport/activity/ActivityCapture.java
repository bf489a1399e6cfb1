/*
 * Scans a QR code with the camera. Once the preview surface exists, the camera is opened with this
 * activity as its per-frame callback. Each frame's luminance goes to a ZXing QR reader, and the
 * first successful decode is returned to the caller as the "url" extra with RESULT_OK. onPause
 * releases the camera, so surfaceCreated must run again before any more frames arrive.
 */
package com.talveza.transport.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talveza.transport.R;

import java.io.IOException;

// 扫二维码: 相机预览的每一帧交给 ZXing 解码, 第一次解出即把内容作为 url 返回
public class ActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Set in surfaceCreated and cleared in onPause; it stays null when opening failed.
	 */
	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open reports failure with a RuntimeException, so that exception is caught
			// together with IOException below and the user sees a toast instead of a crash.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			showMessage("无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Only the Y plane is read: the source takes the first width*height bytes of the
			// frame, crops to the whole frame and does not mirror it. A frame with no readable
			// code throws ReaderException.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			// The callback is detached before finishing so that a later frame cannot decode again
			// and set the result a second time.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("url", text));
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码, 等下一帧
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stop and release, so no frame is delivered to a
			// camera that has been released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
