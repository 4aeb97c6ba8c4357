// Stand-in for AMap's MapView (a native renderer with map tiles): a plain view that draws the
// overlays of its AMap on an empty background in Web Mercator, pans on a drag, drags draggable
// markers, shows a marker's info window on a tap and reports other taps as map clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolygonOptions;

public class MapView extends View {
    static final float TILE = 256;                    // 0 级时整个世界的宽度(dp)
    private static final String STATE_CAMERA = "com.amap.api.maps.camera";

    private AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int touchSlop;

    private float downX, downY, lastX, lastY;
    private boolean moved;
    private Marker touchedMarker, draggedMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /** 恢复 onSaveInstanceState 保存的相机位置 */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null) {
                getMap().setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2]));
            }
        }
    }

    // 没有后台渲染，暂停和恢复都无事可做
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /**
     * This stub only removes the overlays, so the map object stays usable, whereas AMap's
     * onDestroy releases the map.
     */
    public void onDestroy() {
        if (map != null) {
            map.clear();
        }
    }

    // ---- projection: world coordinates 0..1, x eastwards, y southwards ----

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double worldSize() {
        return TILE * density * Math.pow(2, getMap().getCameraPosition().zoom);
    }

    private PointF toScreen(LatLng point) {
        LatLng centre = getMap().getCameraPosition().target;
        double size = worldSize();
        return new PointF((float) (getWidth() / 2f + (worldX(point.longitude) - worldX(centre.longitude)) * size),
                (float) (getHeight() / 2f + (worldY(point.latitude) - worldY(centre.latitude)) * size));
    }

    private LatLng fromScreen(float x, float y) {
        LatLng centre = getMap().getCameraPosition().target;
        double size = worldSize();
        return new LatLng(latitudeOf(worldY(centre.latitude) + (y - getHeight() / 2f) / size),
                longitudeOf(worldX(centre.longitude) + (x - getWidth() / 2f) / size));
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        AMap map = getMap();
        for (PolygonOptions polygon : map.polygons) {
            drawPolygon(canvas, polygon);
        }
        for (Marker marker : map.markers) {
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = iconOf(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(0xE8, 0x47, 0x47));
                canvas.drawCircle(p.x, p.y - 10 * density, 8 * density, paint);
            }
        }
        if (map.infoView != null) {
            drawInfoWindow(canvas, map.infoMarker, map.infoView, map.infoFramed);
        }
    }

    private void drawPolygon(Canvas canvas, PolygonOptions polygon) {
        if (polygon.getPoints().isEmpty()) {
            return;
        }
        path.reset();
        for (LatLng point : polygon.getPoints()) {
            PointF p = toScreen(point);
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(polygon.getFillColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polygon.getStrokeWidth());
        paint.setColor(polygon.getStrokeColor());
        canvas.drawPath(path, paint);
    }

    /** 信息窗画在标记图标的正上方 */
    private void drawInfoWindow(Canvas canvas, Marker marker, View window, boolean framed) {
        int pad = framed ? (int) (8 * density) : 0;
        window.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth() - 2 * pad, 0), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        PointF p = toScreen(marker.getPosition());
        Bitmap icon = iconOf(marker);
        float bottom = p.y - (icon != null ? icon.getHeight() : 18 * density) - 4 * density;
        float left = p.x - window.getWidth() / 2f;
        float top = bottom - window.getHeight();
        if (framed) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(left - pad, top - 2 * pad, left + window.getWidth() + pad, bottom),
                    4 * density, 4 * density, paint);
            top -= pad;
        }
        canvas.save();
        canvas.translate(left, top);
        window.draw(canvas);
        canvas.restore();
    }

    private static Bitmap iconOf(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
    }

    private Marker markerAt(float x, float y) {
        AMap map = getMap();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = iconOf(marker);
            float halfWidth = icon != null ? icon.getWidth() / 2f : 8 * density;
            float height = icon != null ? icon.getHeight() : 18 * density;
            if (x >= p.x - halfWidth && x <= p.x + halfWidth && y >= p.y - height && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap map = getMap();
        float x = event.getX(), y = event.getY();
        // Only one-finger panning, marker dragging and taps are handled here, while AMap's view
        // also zooms on a pinch or a double tap by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                touchedMarker = markerAt(x, y);
                draggedMarker = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    if (Math.hypot(x - downX, y - downY) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    // In this stub a plain drag past the touch slop starts a marker drag, whereas
                    // AMap starts one only after a long press on the marker.
                    if (touchedMarker != null && touchedMarker.isDraggable()) {
                        draggedMarker = touchedMarker;
                        if (map.markerDragListener != null) {
                            map.markerDragListener.onMarkerDragStart(draggedMarker);
                        }
                    }
                }
                if (draggedMarker != null) {
                    draggedMarker.setPosition(fromScreen(x, y));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(draggedMarker);
                    }
                } else {
                    // 平移地图：新的中心是当前中心按手指移动的反方向挪动后的点
                    LatLng target = fromScreen(getWidth() / 2f + lastX - x, getHeight() / 2f + lastY - y);
                    map.setCamera(new CameraPosition(target, map.getCameraPosition().zoom));
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (draggedMarker != null) {
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(draggedMarker);
                    }
                } else if (moved) {
                    map.cameraChangeFinished();
                } else {
                    performClick();
                    if (touchedMarker != null) {
                        touchedMarker.showInfoWindow();
                    } else if (map.mapClickListener != null) {
                        map.mapClickListener.onMapClick(fromScreen(x, y));
                    }
                }
                touchedMarker = draggedMarker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (draggedMarker != null && map.markerDragListener != null) {
                    map.markerDragListener.onMarkerDragEnd(draggedMarker);
                } else if (moved) {
                    map.cameraChangeFinished();
                }
                touchedMarker = draggedMarker = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
