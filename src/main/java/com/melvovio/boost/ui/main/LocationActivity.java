/*
 * Shows one stored location with its address and a map marker, and opens navigation to it.
 * onCreate loads the location from the intent extras and fills the text views. It then sets latLng
 * from the stored coordinates, or geocodes the address text when both coordinates are zero. That
 * latLng positions the map and also shapes the link that click builds.
 */
package com.melvovio.boost.ui.main;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Location;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.List;
import java.util.Locale;

public class LocationActivity extends BaseActivity {

    /**
     * Stays null when the stored pair is 0,0 and geocoding finds no match or throws; both the map
     * setup and click check for this.
     */
    private LatLng latLng;
    private Location location;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the text views are filled, because every line after it reads location.
        initLocation();

        ((TextView) findViewById(R.id.title)).setText(location.getName());
        ((TextView) findViewById(R.id.address)).setText(getString(R.string.Address_format, location.getAddress(), location.getZip(), location.getCity(), location.getTel()));

        // Only an exact 0,0 pair counts as "no coordinates"; a point with just one zero axis keeps
        // its stored values.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocationName(location.getAddress() + " " + location.getZip() + " " + location.getCity(), 1);

                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    latLng = new LatLng(address.getLatitude(), address.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // With no coordinates the map is never positioned and gets no marker.
        if (latLng == null) return;
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // The callback runs after onCreate returns, once the map is ready, and centres on the
        // marker at zoom 14.
        mapFragment.getMapAsync(map -> {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

            map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
        });
    }

    private void initLocation() {
        // The "id" extra wins over "marketplace_id"; a marketplace slot's location is derived from
        // the slot record.
        if (getIntent().hasExtra("id"))
            location = Location.findById(Location.class, getIntent().getLongExtra("id", 0));
        else if (getIntent().hasExtra("marketplace_id")) {
            MarketPlaceSlot marketPlaceSlot = MarketPlaceSlot.findById(MarketPlaceSlot.class, getIntent().getLongExtra("marketplace_id", 0));
            location = Location.getLocation(marketPlaceSlot);
        }
    }

    public void click(View view) {
        // Locale.ENGLISH keeps a dot as the decimal mark, so 12.5 and 3.25 give
        // geo:12.500000,3.250000?q=…; without coordinates, geo:0,0 leaves the search to the
        // address text.
        String navigatorLink = latLng == null ? String.format(Locale.ENGLISH, "geo:0,0?q=%s", location.getAddress() + " " + location.getCity()) :
                String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", latLng.latitude, latLng.longitude, location.getAddress() + " " + location.getCity());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigatorLink));
        startActivity(intent);
    }
}
