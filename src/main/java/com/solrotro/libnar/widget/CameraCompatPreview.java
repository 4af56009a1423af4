/*
 * Shows a live back-camera preview in a TextureView that fills this layout. Everything starts from
 * the texture listener. When the surface becomes available and the CAMERA permission is granted,
 * devices below Lollipop open the old Camera API at once. Newer devices start a background
 * HandlerThread, pick a camera and preview size in setupCamera, and open it in openCamera, whose
 * callback runs startPreview to begin a repeating preview request on that thread. Both paths
 * choose the supported size whose aspect ratio is closest to the view's, swapping the view's sides
 * in portrait. When the surface is destroyed, the camera objects of the active path are closed and
 * cleared, so the next surface starts again.
 */
package com.solrotro.libnar.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Arrays;

public class CameraCompatPreview extends FrameLayout {
    private TextureView mTextureView;
    private Camera mCamera;
    /**
     * Index for the old Camera API; 0 is used instead when the device has no camera at that index.
     */
    private int cameraId = 0;
    private final static String TAG = "CameraCompatPreview";

    // camera2
    private CaptureRequest.Builder mCaptureRequestBuilder;
    /**
     * Set by setupCamera and used by startPreview as the texture's buffer size.
     */
    private Size mPreviewSize;
    private Size mCaptureSize;
    /**
     * Stays null until setupCamera finds a camera that is not front facing; openCamera does
     * nothing while it is null.
     */
    private String mCameraId;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * Runs the session callbacks and the repeating request; it is created in startCameraThread.
     */
    private Handler mCameraHandler;
    private HandlerThread mCameraThread;
    private CaptureRequest mCaptureRequest;


    public CameraCompatPreview(@NonNull Context context) {
        this(context, null);
    }

    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listener is attached before any surface exists, so opening the camera waits for
     * onSurfaceTextureAvailable.
     */
    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        ViewGroup.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTextureView.setLayoutParams(surfaceParams);
        addView(mTextureView);
        mTextureView.setSurfaceTextureListener(mSurfacetextlistener);
    }

    /**
     * Used to swap the target width and height before aspect ratios are compared.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    private TextureView.SurfaceTextureListener mSurfacetextlistener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Without the permission the preview stays empty until a later surface arrives with it
            // granted; nothing else in this class opens the camera.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    int id = 0;
                    int numberOfCameras = Camera.getNumberOfCameras();
                    // For example, with one camera and a cameraId of 2 the check fails and camera
                    // 0 is opened.
                    if (numberOfCameras > cameraId) {
                        id = cameraId;
                    }
                    mCamera = Camera.open(id);
                    if (null != mCamera) {
                        try {
                            Camera.Parameters parameters = mCamera.getParameters();
                            // Find preview size.
                            Camera.Size pickedSize = determinePreviewSize(parameters , width , height);
                            parameters.setPreviewSize(pickedSize.width, pickedSize.height);
                            mCamera.setParameters(parameters);
                            // The preview image is rotated 90 degrees clockwise for display.
                            mCamera.setDisplayOrientation(90);
                            mCamera.setPreviewTexture(surfaceTexture);
                            mCamera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The order matters: the thread and handler must exist before session callbacks
                // are posted, and setupCamera must set mCameraId and mPreviewSize before
                // openCamera and startPreview read them.
                startCameraThread();
                setupCamera(width, height);
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The old API camera, or the camera2 session, device and thread, are released here; a
            // surface that comes again opens them again.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                if (mCamera == null) {
                    return false;
                }
                // The Surface has been destroyed, stop the preview.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                return true;
            }
            // The session is closed before the device that owns it; quitSafely lets messages
            // already queued on the thread finish first.
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mCameraThread != null) {
                mCameraThread.quitSafely();
                mCameraThread = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * The size with the smallest aspect-ratio difference wins, and the strict comparison keeps the
     * earlier size on a tie. Example: a portrait 1080x1920 view targets 1920/1080, about 1.778, so
     * 1280x720 (1.778) beats 640x480 (1.333). An empty list returns null, setPreviewSize then
     * throws, and the outer catch absorbs the exception.
     */
    protected Camera.Size determinePreviewSize(Camera.Parameters parameters, int w, int h) {
        boolean portrait = isPortrait();
        int targetWidth = portrait ? h : w;
        int targetHeight = portrait ? w : h;

        float targetRatio = (float) targetWidth / targetHeight;
        Camera.Size[] sizes = parameters.getSupportedPreviewSizes().toArray(new Camera.Size[]{});

        float minRatioDiff = Float.MAX_VALUE;
        Camera.Size bestMatchingSize = null;

        for (Camera.Size size : sizes) {
            float supportedRatio = (float) size.width / size.height;
            float ratioDiff = Math.abs(targetRatio - supportedRatio);

            if (ratioDiff < minRatioDiff) {
                minRatioDiff = ratioDiff;
                bestMatchingSize = size;
            }
        }

        return bestMatchingSize;
    }
    /**
     * Each call creates a new thread; the handler is bound to that thread's looper.
     */
    private void startCameraThread(){
        mCameraThread=new HandlerThread("CameraThread");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupCamera(int width, int height) {
        CameraManager cameraManager=(CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera that is not front facing is chosen; a camera with no facing value
            // is accepted. If none qualifies, mCameraId and mPreviewSize stay unset and openCamera
            // opens nothing.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                //不使用前置摄像头
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                //获取合适的预览尺寸
                mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                mCameraId = cameraId;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openCamera() {
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || mCameraId == null) {
                return;
            }
            cameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    mCameraDevice=cameraDevice;
                    // mCameraDevice has to be set before startPreview, which builds the request
                    // and session from it.
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    // After a disconnect or an error the device is closed and cleared, and it is
                    // not reopened here.
                    cameraDevice.close();
                    mCameraDevice=null;
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    cameraDevice.close();
                    mCameraDevice=null;
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startPreview() {
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);
        try {
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mCaptureRequestBuilder.addTarget(previewSurface);

            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    try {
                        // The request is built only after the session is configured; the repeating
                        // request keeps frames flowing until the session is closed.
                        mCaptureRequest=mCaptureRequestBuilder.build();
                        mCameraCaptureSession=cameraCaptureSession;
                        mCameraCaptureSession.setRepeatingRequest(mCaptureRequest,null,mCameraHandler);

                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                // If configuration fails, no request is sent and the preview stays blank.
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择sizeMap中宽高比最接近width和height的size
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getOptimalSize(Size[] sizeMap, int width, int height) {
        boolean portrait = isPortrait();
        int targetWidth = portrait ? height : width;
        int targetHeight = portrait ? width : height;

        float targetRatio = (float) targetWidth / targetHeight;

        float minRatioDiff = Float.MAX_VALUE;
        Size bestMatchingSize = null;

        for (Size size : sizeMap) {
            float supportedRatio = (float) size.getWidth() / size.getHeight();
            float ratioDiff = Math.abs(targetRatio - supportedRatio);

            if (ratioDiff < minRatioDiff) {
                minRatioDiff = ratioDiff;
                bestMatchingSize = size;
            }
        }

        return bestMatchingSize;
    }



}
