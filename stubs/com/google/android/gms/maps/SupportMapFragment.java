/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment
 * (play-services-maps), an AndroidX Fragment. Its view is a plain placeholder (the map renderer
 * needs the Play services app); once the view exists, each getMapAsync callback gets the
 * fragment's GoogleMap on the main thread.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // Placeholder for the map tiles: a plain land colour.
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Must be called on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            }
        });
    }
}
