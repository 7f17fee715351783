/*
 * Runs the customer home screen: a map that follows the device location, pickup and drop-off
 * fields set by a place picker, and nearby cab markers. Each location update is geocoded off the
 * main thread and then starts NewCabList, whose reply fills newcablist for addcabs to draw as
 * markers filtered by the checked service and, with the pager shown, by the page's cab type.
 * Choosing places starts a DirectionFinder with this activity as listener, and a drawn route
 * reveals the cars pager, whose button runs BookCab. Background tasks share fields such as
 * reply_status, set on the main thread, and a local broadcast receiver handles logout and
 * ride-ended codes.
 */
package com.prinera.customer.mr_drive;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.util.Key;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.prinera.customer.mr_drive.adapters.CabTypeAdapter;
import com.prinera.customer.mr_drive.socket.SocketService;
import com.prinera.customer.mr_drive.supportingfiles.AndroidMultiPartEntity;
import com.prinera.customer.mr_drive.supportingfiles.Cab;
import com.prinera.customer.mr_drive.supportingfiles.CabType;
import com.prinera.customer.mr_drive.supportingfiles.DirectionFinder;
import com.prinera.customer.mr_drive.supportingfiles.DirectionFinderListener;
import com.prinera.customer.mr_drive.supportingfiles.MapAnimator;
import com.prinera.customer.mr_drive.supportingfiles.Route;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the getMapAsync call in onCreate can hand the map to
 * onMapReady, and DirectionFinderListener so this activity can be given to each DirectionFinder;
 * onDirectionFinderStart clears the old route and onDirectionFinderSuccess draws the new one.
 */
public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback,DirectionFinderListener {

    private Toolbar toolbar;
    private CabTypeAdapter adapter;
    /**
     * Filled from the "mr_drive_customer" preferences in onCreate before initUI runs, since
     * initNavigationDrawer writes them into the drawer header. With no names saved, user_name is a
     * single space.
     */
    String user_name;
    String user_image;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    EditText from_location, to_location;
    /**
     * Request codes passed to startActivityForResult by the pickup and drop-off fields;
     * onActivityResult uses them to choose between from_location_handle and to_location_handle.
     */
    private static final int PLACE_PICKER_FROM = 1;
    private static final int PLACE_PICKER_TO = 2;
    /**
     * source_latlng is set on every location update, alongside from_latlng.
     */
    LatLng source_latlng, destination_latlng;
    private GoogleMap mMap;
    /**
     * The two route and booking endpoints. from_latlng comes from a location update or a picked
     * pickup place, whichever came last; to_latlng comes only from the drop-off picker, and
     * onBackPressed clears the drop-off text but keeps this value.
     */
    LatLng from_latlng, to_latlng;
    String directionurl;
    private boolean directionsFetched = false;
    Boolean isFrompicker = false;
    /**
     * cabtypelist is the list handed to CabTypeAdapter, so CabCategoryList clears and refills it
     * in place and then notifies the adapter. cablist is filled by CabList, and newcablist by
     * NewCabList; addcabs reads newcablist.
     */
    private ArrayList<CabType> cabtypelist;
    private ArrayList<Cab> cablist;
    private ArrayList<Cab> newcablist;
    /**
     * Markers and lines of the drawn route. onDirectionFinderStart removes their contents from the
     * map, and onDirectionFinderSuccess replaces the lists with new ones.
     */
    private List<Marker> originMarkers = new ArrayList<>();
    private List<Marker> destinationMarker = new ArrayList<>();
    private List<Polyline> polyLinePaths = new ArrayList<>();
    private List<LatLng> latLngs = new ArrayList<>();
    SharedPreferences mPrefs;
    /**
     * Written by the reply handlers of BookCab, NewCabList, CabList and CabCategoryList. These run
     * on the main thread one at a time, so a handler's value cannot be overwritten while that
     * handler is still reading it.
     */
    String mesg;
    Boolean reply_status;
    Button ride_track;
    /**
     * Set by a tap on ride_track and cleared by the next RideStatus reply of status 1 or 2, which
     * opens a ride screen only while it is true. ride_status holds the last status code read.
     */
    Boolean ride_track_clicked = false;
    int ride_status;
    FrameLayout rootFrame;
    RelativeLayout rlWhere;
    LinearLayout rootll;
    /**
     * Cab type sent as cab_type_id in bookings and compared with each cab's type in addcabs. It
     * starts at "2", the value onPageSelected gives page 0, so it matches the pager's first page
     * before any swipe.
     */
    String cab_id = "2";
    /**
     * Shared by the request tasks: each sets it to its body length before executing, and the
     * progress listeners divide the bytes sent by it. For a 2048 byte body, 512 bytes sent gives
     * 25.
     */
    long totalSize = 0;
    /**
     * Request codes for permission prompts: 99 for the location-only request from
     * checkLocationPermission, 1 for the batch from checkAndRequestPermissions.
     */
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * progress belongs to BookCab and is dismissed when its reply arrives; route_progress is shown
     * by onDirectionFinderStart and dismissed by onDirectionFinderSuccess.
     */
    ProgressDialog progress, route_progress;
    String booking_id;
    Cab cab;
    CabType cabtype;
    Location  mLastLocation;
    Marker  mCurrLocationMarker;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Interval of 30 seconds used by checkForLocationRequest for the request that is checked
     * against the device settings. onMapReady builds its own request at 60 seconds, and that
     * request drives the updates.
     */
    protected static long MIN_UPDATE_INTERVAL = 30 * 1000;
    LocationRequest mLocationRequest;
    /**
     * Passed to startResolutionForResult when the location settings check can be resolved through
     * a system dialog.
     */
    private static final int REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE = 33;
    private static final int REQUEST_PERMISSIONS_LAST_LOCATION_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSIONS_CURRENT_LOCATION_REQUEST_CODE = 35;
    /**
     * The service choice. The checked button's text, "Daily Rides", "Rentals" or "Outstation",
     * decides which cab flag addcabs tests and which booked_type BookCab sends.
     */
    RadioGroup car_type;
    ArgbEvaluator argbEvaluator;
    /**
     * Holds cab markers only; removeMarkers takes them off the map and empties the list. Route
     * markers live in their own lists, and the pickup marker from from_location_handle is in no
     * list.
     */
    List<Marker> mMarkers = new ArrayList<>();
    /**
     * True until the location callback first reads it, then false for the rest of this instance,
     * including when onResume starts updates again.
     */
    Boolean firstload=true;
    BottomSheetDialogFragment myBottomSheet;
    //socket service
    private MyReceiver myReceiver;
    /**
     * The bound service, set in onServiceConnected and cleared on disconnect; mBound tells onStop
     * whether to unbind.
     */
    private SocketService mService = null;
    // Tracks the bound state of the service.
    private boolean mBound = false;
    /**
     * ViewPager calls this for each page while scrolling, with position 0 for the centred page, -1
     * for one page to the left and 1 for one page to the right. findViewById returns null for ids
     * a page does not contain, so the null checks decide which layout each branch moves and
     * recolours.
     */
    ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            ImageView seedanImg = page.findViewById(R.id.seedan_img);
            ImageView primeImg = page.findViewById(R.id.prime_image);
            ImageView microImg = page.findViewById(R.id.micro_img);
            ImageView miniImg = page.findViewById(R.id.mini_img);
            Button rideNow = page.findViewById(R.id.ride_now);
            // The ride button's listener is set again on every transform call; each tap starts a
            // new BookCab on the thread pool.
            rideNow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BookCab().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            });
            // Pages left of -1 and right of 1 are left as they are, keeping the last offset and
            // colours applied to them.
            if (position < -1) { // This page is way off-screen to the left.

            } else if (position <= 1) {
                // A negative position means the page is sliding left out of the centre.
                if (position < 0) {
                    LinearLayout prime_layout = page.findViewById(R.id.lluberEconomy);
                    LinearLayout mini_layout = page.findViewById(R.id.mini_layout);
                    LinearLayout micro_layout = page.findViewById(R.id.micro_layout);
                    TextView premium_label = page.findViewById(R.id.tvuberEconomy);
                    if (prime_layout != null && premium_label != null) {
                        // Swaps the two category images to the mini icon and the selected micro
                        // icon.
                        miniImg.setImageDrawable(getResources().getDrawable(R.drawable.mini));
                        microImg.setImageDrawable(getResources().getDrawable(R.drawable.micro_select));
                        // The fraction is -2 × position, held at 1 past -0.5. The label is black at
                        // 0, halfway at -0.25 and grey from -0.5 on.
                        premium_label.setTextColor((Integer) argbEvaluator.evaluate(Math.min(1f, -2f * position), getResources().getColor(R.color.black), getResources().getColor(R.color.grey)));
                        // Moves the layout and the button along with the page: on a 1000 px wide
                        // page at -0.3 they sit 300 px left of the layout's left edge.
                        prime_layout.setX(prime_layout.getLeft() + (page.getWidth() * position));
                        rideNow.setX(prime_layout.getLeft() + (page.getWidth() * position));
                    }
                } else {
                    // From 0 up to 1 the page is centred or sliding in from the right.
                    TextView premium_label = page.findViewById(R.id.premium_label);
                    LinearLayout prime_layout = page.findViewById(R.id.ll_prime);
                    LinearLayout seedan_layout = page.findViewById(R.id.seedan_layout);
                    LinearLayout prime_layout_1 = page.findViewById(R.id.prime_layout);
                    if (premium_label != null && prime_layout != null) {
                        primeImg.setImageDrawable(getResources().getDrawable(R.drawable.prime));
                        seedanImg.setImageDrawable(getResources().getDrawable(R.drawable.seedan_select));
                        // The fraction 1 - position runs from 1 at the centre to 0 one page to the
                        // right, so the label is black when centred and grey at 1; at 0.25 it is
                        // three quarters of the way to black.
                        premium_label.setTextColor((Integer) new ArgbEvaluator().evaluate(1 - position, getResources().getColor(R.color.grey), getResources().getColor(R.color.black)));
                        prime_layout.setX(prime_layout.getLeft() + (page.getWidth() * position));
                        rideNow.setX(prime_layout.getLeft() + (page.getWidth() * position));
                    }
                }

            }
        }
    };
    ViewPager viewPager;
    /**
     * Maps the selected page to a cab type: page 0 gives "2" and any other page gives "1".
     * getcabList then redraws the cab markers for that type.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.e("*********tnt", String.valueOf(position));
            if (position == 0) {
                cab_id = "2";
            } else {
                cab_id = "1";
            }
            getcabList(cab_id);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Receives the fused provider's updates on the looper passed to requestLocationUpdates, the
     * main one. Each update sets the pickup point, shows its address, searches for nearby cabs and
     * recentres the map.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty batch changes nothing.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                if (mCurrLocationMarker != null) {
                    mCurrLocationMarker.remove();
                }
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                source_latlng = latLng;
                // Placeholder text until the address lookup returns.
                from_location.setText("Loading...");
                // Geocoder blocks while it looks up the address, so the lookup runs on AsyncTask's
                // background executor; the result goes back through runOnUiThread because views
                // may be changed only on the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String from_address = getAddress(latLng.latitude, latLng.longitude);
                        // Assigned before the post below, so the NewCabList started there sends
                        // these coordinates.
                        from_latlng = latLng;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                from_location.setText(from_address);
                                // The search runs after the address is shown, once per location
                                // update, so the nearby cabs are refreshed at the interval of the
                                // request that onMapReady builds.
                                new NewCabList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });

                    }
                });

                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Recentres at zoom 11 on every update, moving the camera back even after the user
                // has panned it.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
                Log.e("tnt", "location call back");

                // Only the first fix loads the cab categories. Its nearby cabs come from the search
                // started once the address is in place, which sends the fix's coordinates.
                if (firstload) {
                    firstload = false;
                    new CabCategoryList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters here: the preferences come before initUI because the drawer header reads
        // user_name and user_image, initUI comes before setUpPagerAdapter because viewPager is
        // found there, and the location client is created before getMapAsync because onMapReady
        // uses it.
        mPrefs = getSharedPreferences("mr_drive_customer", MODE_PRIVATE);
        user_image = mPrefs.getString("customer_photo", "");
        user_name = mPrefs.getString("first_name", "") + " " + mPrefs.getString("last_name", "");
        // The answer comes later in onRequestPermissionsResult under code 1, which starts location
        // updates once the map is ready and location is granted.
        checkAndRequestPermissions();
        // Created here so that the registration in onResume and the removal in onPause act on one
        // instance.
        myReceiver = new MyReceiver();
        initUI();
        setUpPagerAdapter();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later, possibly after onResume has already run while mMap was still
        // null.
        mapFragment.getMapAsync(this);
    }

    private void initUI() {
        // Changing the service redraws the cab markers from newcablist under the new filter.
        car_type = findViewById(R.id.car_type);
        car_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                addcabs();
            }
        });
        toolbar = findViewById(R.id.toolbar);
        from_location = findViewById(R.id.from_location);
        to_location = findViewById(R.id.to_location);
        rootFrame = findViewById(R.id.rootFrame);
        ride_track = findViewById(R.id.ride_track);
        rootll = findViewById(R.id.rootll);
        rlWhere = findViewById(R.id.rlWhere);
        viewPager = findViewById(R.id.viewPager);
        // The negative page margin of half the screen width makes pages overlap: on a 1080 px
        // screen it is -540, so half of each neighbouring page shows beside the centred one.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDisplayWidth = metrics.widthPixels;
        argbEvaluator = new ArgbEvaluator();
        // Lets pages draw into the pager's padding, so neighbouring pages stay visible.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(-mDisplayWidth / 2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // true reverses the drawing order of the pages; the transformer above then shifts their
        // layouts.
        viewPager.setPageTransformer(true, pageTransformer);

        from_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes onResume skip the ride status check when the picker returns. Only
                // onDirectionFinderSuccess, or a picker that cannot start, resets it, so after a
                // cancelled pick later resumes also skip the check until a route is drawn.
                isFrompicker = true;
                try {
                    // If Play services are missing or need repair, the builder throws, the tap
                    // does nothing and the flag is cleared again.
                    Intent intent =
                            new PlaceAutocomplete
                                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(HomeActivity.this);
                    startActivityForResult(intent, PLACE_PICKER_FROM);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    isFrompicker = false;
                }
            }
        });

        to_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag as for the pickup field, reset the same way.
                isFrompicker = true;
                try {
                    Intent intent =
                            new PlaceAutocomplete
                                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(HomeActivity.this);
                    startActivityForResult(intent, PLACE_PICKER_TO);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    isFrompicker = false;
                }
            }
        });

        // A tap marks the check as started by the user, so the RideStatus reply opens the matching
        // ride screen.
        ride_track.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ride_track_clicked = true;
                new RideStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Created before the adapter, which keeps this same cabtypelist instance.
        cabtypelist = new ArrayList<>();
        cablist = new ArrayList<>();
        newcablist = new ArrayList<>();
        adapter = new CabTypeAdapter(this, cabtypelist);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Two columns with 10 dp gaps; GridSpacingItemDecoration splits the spacing between
        // neighbouring items.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setAdapter(adapter);
        setSupportActionBar(toolbar);
        // Runs last, after setSupportActionBar, because the drawer toggle uses the toolbar found
        // above.
        initNavigationDrawer();
    }

    /**
     * Shows a cancelable progress dialog and removes the previous route's markers and lines before
     * a new route is drawn.
     */
    @Override
    public void onDirectionFinderStart() {
        route_progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        route_progress.setCancelable(true);
        route_progress.setMessage("Route Mapping ...");
        route_progress.show();

        if (originMarkers != null) {
            for (Marker marker : originMarkers) {
                marker.remove();
            }
        } else {
            Log.e("user", "origin marker is null");
        }

        if (destinationMarker != null) {
            for (Marker marker : destinationMarker) {
                marker.remove();
            }
        } else {
            Log.e("user", "destination marker is null");
        }

        if (polyLinePaths != null) {
            for (Polyline polyline : polyLinePaths) {
                polyline.remove();
            }
        } else {
            Log.e("user", "polyline is null");
        }
    }

    /**
     * Gives the pager two pages, 0 and 1, which are the positions onPageSelected maps to cab
     * types.
     */
    private void setUpPagerAdapter() {

        List<Integer> cabsList = Arrays.asList(0, 1);
        CarsPagerAdapter adapter = new CarsPagerAdapter(this, cabsList);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // With the cars pager shown, back returns to address entry. It hides the pager, drops the
        // map padding, clears the destination text and removes every marker and line from the map.
        // to_latlng keeps its value.
        if (viewPager.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(rootFrame);
            viewPager.setVisibility(View.INVISIBLE);
            mMap.setPadding(0, 0, 0, 0);
            rlWhere.setVisibility(View.VISIBLE);
            to_location.setText("");
            mMap.clear();
        } else {
            // Outside the pager state, back asks for confirmation; only Yes finishes the activity,
            // while No just closes the dialog.
            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Exit")
                    .setContentText("Are you sure to Exit")
                    .setConfirmText("Yes")
                    .setCancelText("No")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reveals rootll in a circle from the centre of rootFrame, growing from a 50 px radius to the
     * frame's width over 500 ms on an accelerating curve, and shows the address panel when it
     * ends.
     */
    void startRevealAnimation() {
        // For a 1080 by 1920 px frame the centre is (540, 960) and the final radius is 1080.
        int cx = (rootFrame.getMeasuredWidth()) / 2;
        int cy = (rootFrame.getMeasuredHeight()) / 2;
        int finalRadius = rootFrame.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(rootll, cx, cy, 50, finalRadius);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator(2));
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlWhere.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Draws each route with start and end markers and an animated line, then swaps the address
     * panel for the cars pager and pads the bottom of the map by the pager height, so the route is
     * not hidden behind it.
     */
    @Override
    public void onDirectionFinderSuccess(List<Route> routes) {
        // Closes the dialog opened by onDirectionFinderStart.
        route_progress.dismiss();
        // The old contents were removed from the map in onDirectionFinderStart, so the new lists
        // start empty for this route.
        polyLinePaths = new ArrayList<>();
        originMarkers = new ArrayList<>();
        destinationMarker = new ArrayList<>();

        for (Route route : routes) {
            // With several routes, the camera ends on the last route's start.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(route.startLocation, 11));
            originMarkers.add(mMap.addMarker(new MarkerOptions()
                    .title(route.startAddress)
                    .position(route.startLocation)));

            destinationMarker.add(mMap.addMarker(new MarkerOptions()
                    .title(route.endAddress)
                    .position(route.endLocation)));

            if (mMap != null) {
                // MapAnimator draws and animates the route's points on mMap.
                MapAnimator.getInstance().animateRoute(mMap, route.points);
                TransitionManager.beginDelayedTransition(rootFrame);
                viewPager.setVisibility(View.VISIBLE);
                rlWhere.setVisibility(View.INVISIBLE);
                ride_track.setVisibility(View.INVISIBLE);
                // onBackPressed hides the pager with INVISIBLE, which keeps its layout size, so
                // getHeight gives its measured height here.
                mMap.setPadding(0, 0, 0, viewPager.getHeight());
            } else {
                Toast.makeText(getApplicationContext(), "Map not ready", Toast.LENGTH_LONG).show();
            }

            // Fits the camera to the points in latLngs, with no padding, when that list has
            // entries.
            if (latLngs != null && latLngs.size() > 0) {
                Log.e("google map", "animating camera");
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latlng : latLngs) {
                    builder.include(latlng);
                }

                LatLngBounds bounds = builder.build();
                CameraUpdate padding = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                mMap.animateCamera(padding);
            }
        }
        isFrompicker = false;
    }

    /**
     * Converts dp to whole pixels with the screen density: 10 dp is 20 px at density 2.0 and 15 px
     * at density 1.5.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Turns on buildings, indoor maps and traffic, the zoom, compass and my-location controls, and
     * the scroll, zoom, tilt and rotate gestures on the given map.
     */
    private void setupGoogleMapScreenSettings(GoogleMap mMap) {
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMyLocationButtonEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
    }

    /**
     * Called once through getMapAsync and again from onResume. Each call builds a 60 second
     * request at balanced power and starts updates into mLocationCallback when fine location is
     * granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Replaces the 30 second request that checkForLocationRequest built in onResume, so the
        // updates use this one.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(60000);
        mLocationRequest.setFastestInterval(60000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Below API 23, permissions are granted at install time, so updates start without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(HomeActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                mMap.setMyLocationEnabled(true);
            } else {
                // Without permission no updates start now. They start in the code 1 or code 99
                // result once granted.
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            mMap.setMyLocationEnabled(true);
        }

        // Logs the map centre each time the camera stops moving.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                //get latlng at the center by calling
                LatLng midLatLng = mMap.getCameraPosition().target;
                Log.e("latlong", String.valueOf(midLatLng.latitude));
                Log.e("latlong", String.valueOf(midLatLng.longitude));
            }
        });
    }

    /**
     * Reverse-geocodes one point on the calling thread, which is why its caller runs it off the
     * main thread. Returns "Address not found" after an IOException, an out-of-range coordinate or
     * an empty result, and otherwise the first address's lines.
     */
    private String getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String result = "Address not found";
        try {
            // Asks for at most one match.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException ioException) {
            Log.e("tnt", getString(R.string.service_not_available), ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.e("tnt", getString(R.string.invalid_lat_long_used) + ". " +
                    "Latitude = " + latitude + ", Longitude = " +
                    longitude, illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            Log.e("tnt", "Address not found");

        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // getMaxAddressLineIndex is -1 when an address has no lines, so the loop is skipped
            // and the result is an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            Log.i("tnt", getString(R.string.address_found));
            // The lines are joined with the platform line separator, so a two-line address shows
            // on two lines of the field.
            result = TextUtils.join(System.getProperty("line.separator"), addressFragments);
        }
        return result;
    }

    /**
     * Wires the menu, fills the header with the saved name and photo, and attaches a drawer toggle
     * to the toolbar.
     */
    public void initNavigationDrawer() {

        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Every branch returns true, so a tapped item is shown as selected; profile and
                // ride history open their screens and then close the drawer.
                switch (menuItem.getItemId()) {

                    case R.id.home:
                        // drawerLayout is assigned further down this method, before any item can
                        // be tapped.
                        drawerLayout.closeDrawers();
                        return true;
                    case R.id.profile:
                        Intent intent = new Intent(HomeActivity.this, ProfilePage.class);
                        startActivity(intent);
                        drawerLayout.closeDrawers();
                        return true;

                    case R.id.ride_history:
                        Intent intent1 = new Intent(HomeActivity.this, MyRides.class);
                        startActivity(intent1);
                        drawerLayout.closeDrawers();
                        return true;

                    default:
                        return true;

                }
            }
        });
        View header = navigationView.getHeaderView(0);
        TextView username = header.findViewById(R.id.username);
        ImageView userimg = header.findViewById(R.id.userimng);
        username.setText(user_name);
        // Glide loads the saved photo URL; when none was saved it gets an empty string.
        Glide.with(this).load(user_image).into(userimg);

        drawerLayout = findViewById(R.id.drawer);
        // The toggle is kept in this local variable, and the mDrawerToggle field is left unset.
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle); //Drawer Listener set to the Drawer toggle
        mDrawerToggle.syncState();               //Finally we set the drawer toggle sync State
    }

    /**
     * Builds the 30 second request that checkForLocationSettings tests; onResume calls the two in
     * this order.
     */
    public void checkForLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(MIN_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Asks the settings client whether the device settings satisfy mLocationRequest, and success
     * needs no action. The try around it covers only building and sending the check, since the
     * listeners run later.
     */
    public void checkForLocationSettings() {
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            builder.addLocationRequest(mLocationRequest);
            SettingsClient client = LocationServices.getSettingsClient(HomeActivity.this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(HomeActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                }
            });
            task.addOnFailureListener(HomeActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is read as an ApiException to get its status code.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // The answer from the system dialog returns to onActivityResult
                                // under code 33.
                                resolvable.startResolutionForResult(HomeActivity.this,
                                        REQUEST_PERMISSIONS_LOCATION_SETTINGS_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            Toast.makeText(HomeActivity.this, "Setting change is not available.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the pickup from a picked place, marks it and centres the map on it. A route is
     * requested only once a drop-off exists.
     */
    public void from_location_handle(Place place) {
        LatLng latLng = place.getLatLng();
        from_latlng = latLng;
        from_location.setText(place.getAddress());
        // This marker is kept in no list, so only mMap.clear in onBackPressed removes it.
        mMap.addMarker(new MarkerOptions().position(latLng).title("PickUp Location"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
        if (to_latlng != null) {
            try {
                Log.e("tnt", "direction drawing");
                new DirectionFinder(this, from_latlng, to_latlng).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the drop-off and then requests a route from the current from_latlng, which is the
     * latest location update or the picked pickup.
     */
    public void to_location_handle(Place place) {
        to_latlng = place.getLatLng();
        to_location.setText(place.getAddress());
        try {
            Log.e("tnt", "drawing route");
            Log.e("from lat", String.valueOf(from_latlng));
            Log.e("from lng", String.valueOf(to_latlng));
            new DirectionFinder(this, from_latlng, to_latlng).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled pick returns neither RESULT_OK nor RESULT_ERROR, so the fields keep their
     * values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 33 from the settings dialog matches neither branch.
        if (requestCode == PLACE_PICKER_FROM) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("tnt", "Place:" + place.toString());
                from_location_handle(place);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                @SuppressWarnings("ResourceType") Status status = PlaceAutocomplete
                        .getStatus(this, data);
                Log.i("tnt", status.getStatusMessage());

            }
        } else if (requestCode == PLACE_PICKER_TO) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("tnt", "Place:" + place.toString());
                to_location_handle(place);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                @SuppressWarnings("ResourceType") Status status = PlaceAutocomplete
                        .getStatus(this, data);
                Log.i("tnt", status.getStatusMessage());

            }
        }
    }

    /**
     * Runs on every return to the screen. The settings check and the receiver registration run
     * each time, while the ride check and the location restart depend on isFrompicker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFrompicker) {
            // Asks the server whether a ride is in progress; unless ride_track was tapped, the
            // reply only shows or hides ride_track.
            new RideStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        checkForLocationRequest();
        checkForLocationSettings();
        // Location updates removed in onPause start again, with the request onMapReady builds.
        // Back from the picker they stay off, so that no fix replaces the place just picked.
        if (mMap != null && !isFrompicker && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onMapReady(mMap);
        }

        // A toast appears for any status other than success or an update being required.
        int status =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS && status != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Toast.makeText(this, "Are you running in Emulator ? try a real device.", Toast.LENGTH_SHORT).show();
        }

        // Paired with the unregister in onPause, so broadcasts sent while the activity is paused
        // are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("com.prinera.customer.mr_drive.socket.SocketService.broadcast"));

    }

    /**
     * Binds each time the activity becomes visible; onServiceConnected then sets mService and
     * mBound.
     */
    @Override
    public void onStart() {

        // Bind to the service.
        bindService(new Intent(this, SocketService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unbinds only after onServiceConnected has set mBound.
        if (mBound) {
            // Unbind from the service.
            unbindService(mServiceConnection);
            mBound = false;
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop location updates when Activity is no longer active
        if (mFusedLocationClient != null) {
            // onResume requests them again once the map is ready, unless back from the picker.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);

    }

    /**
     * Requests fine location under code 99, first showing an explanation when the system says one
     * should be given. Does nothing when the permission is already granted.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(HomeActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user, then request the permission
                // once the explanation has been accepted.
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(HomeActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * On connect, keeps the service from the local binder and asks it to request location updates;
     * on disconnect, drops the service.
     */
    private final ServiceConnection mServiceConnection
            = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("tnt", "socket service connected");
            SocketService.LocalBinder binder = (SocketService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.requestLocationUpdates();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("tnt", "socket service disconnected");
            mService = null;
            mBound = false;
        }
    };

    /**
     * Handles code 1 from checkAndRequestPermissions and code 99 from checkLocationPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // PLACE_PICKER_FROM is also 1, but it arrives through onActivityResult, so it never meets
        // REQUEST_ID_MULTIPLE_PERMISSIONS.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // All four start as granted, so permissions left out of this request because they
                // were already granted pass the check below. If only location was asked for and
                // denied, the map holds three grants and one denial.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty result means the request was cancelled, and nothing is done.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || perms.get(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system allows an explanation for any of them, a dialog offers
                        // to ask again; otherwise a toast asks the user to enable them.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                            showDialogOK("Permissions required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // OK runs the batch request again, and its result
                                                    // comes back here under code 1.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.enable_permission), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Location granted here starts the updates that onMapReady could not start
                    // without it.
                    if (mMap != null && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                        mMap.setMyLocationEnabled(true);
                    }
                }
            }
            break;

            // The location-only request from checkLocationPermission.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // The permission is checked again before updates are requested.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                            mMap.setMyLocationEnabled(true);
                        }

                    } else if (grantResults.length > 0) {
                        // An empty result is a cancelled request, as when it meets the code 1
                        // request still open from onCreate: nothing is shown.
                        Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                    }
                    return;
                }

            }

        }
    }

    //updating marker for each cab type
    public void getcabList(String cab_id) {
        // Stores the page's cab type, so later redraws from the service radio or NewCabList use it
        // too.
        this.cab_id = cab_id;
        addcabs();
    }

    /**
     * Takes every cab marker off the map and empties mMarkers, so later additions start a fresh
     * set.
     */
    private void removeMarkers() {
        Log.e("marker size", String.valueOf(mMarkers.size()));
        for (Marker marker : mMarkers) {
            marker.remove();

        }
        mMarkers.clear();

    }

    /**
     * Rebuilds the cab markers from newcablist. While the cars pager is visible, only cabs whose
     * type equals cab_id are drawn. Otherwise every cab with the checked service's flag set to "1"
     * is drawn. Each match is posted to the main looper with 10 ms more delay than the previous
     * match: five matches run at 0, 10, 20, 30 and 40 ms. Each starts its cab's image load, and
     * the marker is added once the image arrives.
     */
    private void addcabs() {
        // Posts to the main looper, so each delayed runnable touches the map on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        removeMarkers();
        // The checked button's text decides which of the three flag tests can match.
        final RadioButton selected_button = findViewById(car_type.getCheckedRadioButtonId());
        // Counts the matches so far; each match is posted 10 ms after the previous one.
        int time = 0;
        for(int ii=0;ii<newcablist.size();ii++){

            final Cab cabdetail = newcablist.get(ii);
            // With the pager shown, cabs must also match cab_id; otherwise the service flag alone
            // decides.
            if (viewPager.getVisibility() == View.VISIBLE) {
                Log.e("calling cab id ->", cab_id);
                // Needs the service text, that service's flag equal to "1" ignoring case, and the
                // cab's type equal to cab_id.
                if (selected_button.getText().toString().equalsIgnoreCase("Daily Rides") && cabdetail.getDaily().equalsIgnoreCase("1") && cabdetail.getCabtype().equalsIgnoreCase(cab_id)) {
                    removeMarkers();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("adding cabs", "daily " + cab_id);
                            // The image loads off the main thread, and Ion hands it to the main
                            // thread, where the marker is added. Any failure, whether the image
                            // load or an unparsable latitude or longitude, is caught for this cab
                            // alone and adds no marker, so the other cabs are still drawn.
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        // The image is scaled to 40 by 90 px without filtering
                                        // before it becomes the marker icon.
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, time * 10);
                    // Advances only on a match, so skipped cabs add no delay.
                    time = time + 1;
                }

                // Same steps for rentals, testing the rental flag.
                if (selected_button.getText().toString().equalsIgnoreCase("Rentals") && cabdetail.getRental().equalsIgnoreCase("1") && cabdetail.getCabtype().equalsIgnoreCase(cab_id)) {
                    removeMarkers();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("adding cabs", "Rentals " + cab_id);
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, time * 10);
                    time = time + 1;
                }

                // Same steps for outstation, with the runnable held in a local variable before
                // posting.
                if (selected_button.getText().toString().equalsIgnoreCase("Outstation") && cabdetail.getOutstation().equalsIgnoreCase("1") && cabdetail.getCabtype().equalsIgnoreCase(cab_id)) {
                    removeMarkers();
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("adding cabs", "Outstation " + cab_id);
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    };
                    handler.postDelayed(task, time * 10);
                    time = time + 1;
                }


            } else {
                // With the pager hidden, the daily flag alone selects the cab.
                if (selected_button.getText().toString().equalsIgnoreCase("Daily Rides") && cabdetail.getDaily().equalsIgnoreCase("1")) {
                    removeMarkers();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("else adding cabs", "Daily rides");
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, time * 10);
                    time = time + 1;
                }

                // With the pager hidden, the rental flag alone selects the cab.
                if (selected_button.getText().toString().equalsIgnoreCase("Rentals") && cabdetail.getRental().equalsIgnoreCase("1")) {
                    removeMarkers();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("else adding cabs", "Rentals rides");
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }, time * 10);
                    time = time + 1;
                }

                // With the pager hidden, the outstation flag alone selects the cab.
                if (selected_button.getText().toString().equalsIgnoreCase("Outstation") && cabdetail.getOutstation().equalsIgnoreCase("1")) {
                    removeMarkers();
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("else adding cabs", "Outstation rides");
                            Ion.with(HomeActivity.this).load(cabdetail.getCabimg()).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception error, Bitmap myBitmap) {
                                    try {
                                        if (error != null) {
                                            throw error;
                                        }
                                        MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.position(new LatLng(Double.parseDouble(cabdetail.getCablat()), Double.parseDouble(cabdetail.getCablong())));
                                        Marker marker = mMap.addMarker(markerOptions);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(myBitmap, 40, 90, false)));
                                        mMarkers.add(marker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    };
                    handler.postDelayed(task, time * 10);
                    time = time + 1;
                }

            }

        }

    }

    /**
     * Collects the four permissions not yet granted, requests them together under code 1 and
     * returns false; returns true when none is missing. onCreate ignores the return value and
     * relies on the callback instead.
     */
    private boolean checkAndRequestPermissions() {
        int readphone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // INTERNET and ACCESS_NETWORK_STATE are normal permissions granted at install time, so
        // they are usually already granted here.
        int internet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int network = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readphone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (internet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (network != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // One request covers the whole missing set.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


    public static class Prediction {

        @Key("description")
        public String description;

        @Key("id")
        public String id;
    }

    public static class PlacesResult {

        @Key("predictions")
        public List<Prediction> predictions;
    }

    /**
     * Asks the server whether the customer has a ride in progress and sets the ride_track button
     * from the status: 0 hides it, while 1 and 2 show it. When the check came from a tap, status 1
     * opens RideConfirmed with the driver details and status 2 opens RideTracking.
     */
    private class RideStatus extends AsyncTask<Void, Integer, String> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getlist();
        }

        /**
         * Posts the saved oauth_token as multipart form data. Returns the body for HTTP 200 and an
         * error text for any other status; a network or protocol failure returns the exception's
         * text.
         */
        private String getlist() {
            // The base URL comes from the mr_drive.api_url system property, falling back to the
            // built-in base, and the endpoint name is appended to it.
            String postURL = System.getProperty("mr_drive.api_url", "https://taxi-api.example/driver_demo/api/v1/customers/") + "my_onride";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(postURL);
            Log.i("Calling URL", postURL);
            HttpResponse response;
            String responseString = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percent of the body sent: 300 of 1200 bytes gives 25.
                                float percent = (float) num / totalSize;
                                publishProgress((int) (percent * 100));
                            }
                        });

                entity.addPart("oauth_token", new StringBody(mPrefs.getString("oauth_token", "")));
                // Set before execute, so the listener above divides by this body's length.
                totalSize = entity.getContentLength();
                post.setEntity(entity);

                // Making server call
                response = httpClient.execute(post);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Closes the client's connections, including one left open by an unread reply.
            httpClient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("*********", "Response from server: " + result);
            Log.i("response from server", result);
            // Wrapping in brackets turns a reply that is one JSON object into a one-element array.
            // An error text is not a JSON object, so parsing or reading it throws JSONException,
            // which is logged and leaves the fields as they were.
            String newresult = "[" + result + "]";
            try {

                JSONArray replies = new JSONArray(newresult);
                Log.i("Json Lenngth", String.valueOf(replies.length()));

                for (int i = 0; i < replies.length(); i++) {
                    JSONObject c = replies.getJSONObject(i);
                    // A missing or non-numeric status throws JSONException before anything
                    // changes.
                    ride_status = c.getInt("status");
                    if (ride_status == 0) {
                        ride_track.setVisibility(View.GONE);
                        ride_track_clicked = false;
                    } else {
                        if (ride_status == 1) {
                            ride_track.setVisibility(View.VISIBLE);
                            // The first reply after a tap clears ride_track_clicked, so a later
                            // RideStatus run (for example from onResume) opens no screen without
                            // a new tap. Status 1 with no "data" opens nothing.
                            if (ride_track_clicked) {
                                ride_track_clicked = false;
                                // Status 1 without "data" opens nothing, even though the tap flag
                                // has already been cleared.
                                if (c.has("data")) {
                                    String msg = c.getString("data");
                                    // The data object's text is wrapped the same way, so it can be
                                    // read as an array.
                                    newresult = "[" + msg + "]";
                                    JSONArray items = new JSONArray(newresult);
                                    Log.i("inner blog length", String.valueOf(items.length()));
                                    String from_latitude = null;
                                    String from_longitude = null;
                                    String driver_latitude = null;
                                    String driver_longitude = null;
                                    String cab_type_id = null;
                                    String ride_id = null;
                                    String driver_id = null;
                                    String driver_taxi_name = null;
                                    String driver_taxi_number = null;
                                    String driver_taxi_type = null;
                                    String driver_photo = null;
                                    String driver_name = null;
                                    String driver_mobile = null;
                                    String taxi = null;
                                    // Reads every item and keeps the last item's values; a missing
                                    // key throws JSONException, and then no screen opens.
                                    for (int k = 0; k < items.length(); k++) {
                                        JSONObject value = items.getJSONObject(k);
                                        from_latitude = value.getString("from_latitude");
                                        from_longitude = value.getString("from_longitude");
                                        driver_latitude = value.getString("driver_latitude");
                                        driver_longitude = value.getString("driver_longitude");
                                        cab_type_id = value.getString("cab_type_id");
                                        ride_id = value.getString("ride_id");
                                        driver_id = value.getString("driver_id");
                                        driver_taxi_name = value.getString("driver_taxi_name");
                                        driver_taxi_number = value.getString("driver_taxi_number");
                                        driver_taxi_type = value.getString("driver_taxi_type");
                                        taxi = value.getString("taxi_image");
                                        driver_photo = value.getString("driver_photo");
                                        driver_name = value.getString("drivername");
                                        driver_mobile = value.getString("drivermobile");
                                    }


                                    // Hands each driver and pickup value to RideConfirmed as a
                                    // string extra.
                                    Intent intent = new Intent(HomeActivity.this, RideConfirmed.class);
                                    intent.putExtra("cab_type_id", cab_type_id);
                                    intent.putExtra("ride_id", ride_id);
                                    intent.putExtra("driver_id", driver_id);
                                    intent.putExtra("driver_taxi_name", driver_taxi_name);
                                    intent.putExtra("driver_taxi_number", driver_taxi_number);
                                    intent.putExtra("driver_latitude", driver_latitude);
                                    intent.putExtra("driver_longitude", driver_longitude);
                                    intent.putExtra("driver_taxi_type", driver_taxi_type);
                                    intent.putExtra("from_longitude", from_longitude);
                                    intent.putExtra("from_latitude", from_latitude);
                                    intent.putExtra("taxi_image", taxi);
                                    intent.putExtra("driver_photo", driver_photo);
                                    intent.putExtra("driver_name", driver_name);
                                    intent.putExtra("driver_mobile", driver_mobile);
                                    startActivity(intent);

                                }
                            }
                        } else {
                            // Status 2 opens RideTracking with no extras; other codes leave
                            // ride_track as it was.
                            if (ride_status == 2) {
                                ride_track.setVisibility(View.VISIBLE);
                                if (ride_track_clicked) {
                                    ride_track_clicked = false;
                                    Intent intent = new Intent(HomeActivity.this, RideTracking.class);
                                    startActivity(intent);
                                }
                            }


                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

    }

    /**
     * Books a ride with the pickup, the drop-off when one is set, the page's cab type and the
     * chosen service, showing a blocking dialog until the reply arrives. A true status opens
     * DriverConfirmation with the booking id, and a false one shows a failure dialog.
     */
    private class BookCab extends AsyncTask<Void, Integer, String> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits for the reply, which dismisses it.
            progress = new ProgressDialog(HomeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progress.setCancelable(false);
            progress.setMessage("Booking Ride...");
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getlist();
        }

        private String getlist() {
            // Same base URL rule as RideStatus, with the endpoint book_ride.
            String postURL = System.getProperty("mr_drive.api_url", "https://taxi-api.example/driver_demo/api/v1/customers/") + "book_ride";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(postURL);
            Log.i("Calling URL", postURL);
            HttpResponse response;
            String responseString = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                float percent = (float) num / totalSize;
                                publishProgress((int) (percent * 100));
                            }
                        });
                entity.addPart("oauth_token", new StringBody(mPrefs.getString("oauth_token", "")));
                // from_latlng is read on the background thread; it holds the latest location
                // update or the picked pickup.
                entity.addPart("from_latitude", new StringBody(String.valueOf(from_latlng.latitude)));
                entity.addPart("from_longitude", new StringBody(String.valueOf(from_latlng.longitude)));
                entity.addPart("pick_up", new StringBody(from_location.getText().toString()));
                Log.e("lat", String.valueOf(from_latlng.latitude));
                Log.e("long", String.valueOf(from_latlng.longitude));
                // Without a drop-off, the booking carries the pickup only.
                if (to_latlng != null) {
                    entity.addPart("to_latitude", new StringBody(String.valueOf(to_latlng.latitude)));
                    entity.addPart("to_longitude", new StringBody(String.valueOf(to_latlng.longitude)));
                    entity.addPart("drop_off", new StringBody(to_location.getText().toString()));
                    Log.e("drop_lat", String.valueOf(to_latlng.latitude));
                    Log.e("drop_lng", String.valueOf(to_latlng.longitude));
                } else {
                    Log.e("tnt", "to_location not providing");
                }
                // cab_id is the pager page's type: "2" for page 0 and "1" for page 1.
                entity.addPart("cab_type_id", new StringBody(String.valueOf(cab_id)));
                entity.addPart("ride_type", new StringBody("1"));
                // The service text maps to booked_type 1, 2 or 3; any other text sends no
                // booked_type.
                final RadioButton selected_button = findViewById(car_type.getCheckedRadioButtonId());
                if (selected_button.getText().toString().equalsIgnoreCase("Daily Rides")) {
                    entity.addPart("booked_type", new StringBody("1"));
                    Log.e("booking_type", "1");
                } else if (selected_button.getText().toString().equalsIgnoreCase("Rentals")) {
                    entity.addPart("booked_type", new StringBody("2"));
                    Log.e("booking_type", "2");
                } else if (selected_button.getText().toString().equalsIgnoreCase("Outstation")) {
                    entity.addPart("booked_type", new StringBody("3"));
                    Log.e("booking_type", "3");
                }


                Log.e("taxi_type", cab_id);
                totalSize = entity.getContentLength();

                post.setEntity(entity);

                // Making server call
                response = httpClient.execute(post);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Closes the client's connections, including one left open by an unread reply.
            httpClient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("*********", "Response from server: " + result);
            // Dismissed first, so the dialog closes even if parsing fails below.
            progress.dismiss();
            Log.i("response from server", result);
            String newresult = "[" + result + "]";
            try {

                JSONArray replies = new JSONArray(newresult);
                Log.i("Json Lenngth", String.valueOf(replies.length()));

                for (int i = 0; i < replies.length(); i++) {
                    JSONObject c = replies.getJSONObject(i);

                    // status is read as a boolean. The message is stored in mesg, while the
                    // failure dialog shows fixed text.
                    reply_status = c.getBoolean("status");
                    mesg = c.getString("message");
                    // A failure shows an error dialog with a single OK button.
                    if (!reply_status) {

                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("failed")
                                .setContentText("Driver Unavailable. Please Try Again")
                                .setConfirmText("ok")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();


                    } else {
                        // A missing booking_id throws JSONException, and then no screen opens.
                        booking_id = c.getString("booking_id");
                        Intent intent = new Intent(HomeActivity.this, DriverConfirmation.class);
                        intent.putExtra("booking_id", booking_id);
                        // FLAG_ACTIVITY_NO_HISTORY keeps DriverConfirmation out of the back stack
                        // once the user leaves it.
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);

                    }

                }
                // reply_status is shared with the other tasks. It still holds this reply's status
                // here because onPostExecute runs on the main thread between the assignment and
                // this check.
                if (reply_status) {
                    if (mMarkers.size() > 0) {
                        removeMarkers();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }

    /**
     * Searches for cabs near from_latlng. When the reply's status is true, it fills newcablist
     * with each cab's position, image, type and service flags and redraws the markers through
     * addcabs; a false status removes the current cab markers.
     */
    private class NewCabList extends AsyncTask<Void, Integer, String> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the request, so the reply fills an empty list.
            newcablist.clear();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getlist();
        }

        private String getlist() {
            // Same base URL rule, with the endpoint searchcabs_new.
            String postURL = System.getProperty("mr_drive.api_url", "https://taxi-api.example/driver_demo/api/v1/customers/") + "searchcabs_new";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(postURL);
            Log.i("Calling URL", postURL);
            HttpResponse response;
            String responseString = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                float percent = (float) num / totalSize;
                                publishProgress((int) (percent * 100));
                            }
                        });
                entity.addPart("oauth_token", new StringBody(mPrefs.getString("oauth_token", "")));
                // Coordinates are sent only when both are non-zero; a point exactly on the equator
                // or the prime meridian sends none.
                if (from_latlng != null && from_latlng.longitude != 0 && from_latlng.latitude != 0) {
                    entity.addPart("latitude", new StringBody(String.valueOf(from_latlng.latitude)));
                    entity.addPart("longitude", new StringBody(String.valueOf(from_latlng.longitude)));
                    Log.e("latitude", String.valueOf(from_latlng.latitude));
                    Log.e("longitude", String.valueOf(from_latlng.longitude));
                } else {
                    Log.e("tnt", "lat and long is null");
                }


                totalSize = entity.getContentLength();

                post.setEntity(entity);

                // Making server call
                response = httpClient.execute(post);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Closes the client's connections, including one left open by an unread reply.
            httpClient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("*********", "Response from server: " + result);
            Log.i("response from cab search new", result);
            String newresult = "[" + result + "]";
            try {

                // Same bracket wrapping as in RideStatus.
                JSONArray replies = new JSONArray(newresult);
                Log.i("Json Lenngth", String.valueOf(replies.length()));

                for (int i = 0; i < replies.length(); i++) {
                    JSONObject c = replies.getJSONObject(i);

                    reply_status = c.getBoolean("status");
                    mesg = c.getString("message");
                    if (!reply_status) {
                        if (mMarkers.size() > 0) {
                            removeMarkers();
                        }
                    } else {
                        if (c.has("data")) {
                            String msg = c.getString("data");
                            // Here "data" is parsed directly as an array of cab objects.
                            JSONArray items = new JSONArray(msg);
                            Log.i("inner blog length", String.valueOf(items.length()));
                            for (int k = 0; k < items.length(); k++) {
                                JSONObject value = items.getJSONObject(k);
                                String id = value.getString("id");
                                String lat = value.getString("latitude");
                                String longitude = value.getString("longitude");
                                String img = value.getString("type_image");
                                String type = value.getString("type");
                                String daily = value.getString("is_daily");
                                String rental = value.getString("is_rental");
                                String outstation = value.getString("is_outstation");
                                // Each cab is built from its id, latitude, longitude, image, type
                                // and three service flags, all as strings; addcabs compares the
                                // flags with "1".
                                cab = new Cab(id, lat, longitude, img, type, daily, rental, outstation);
                                newcablist.add(cab);
                            }
                        }

                    }


                }
                // On success, the old markers are removed before addcabs draws the new list, and
                // addcabs also clears them itself.
                if (reply_status) {
                    if (mMarkers.size() > 0) {
                        Log.e("tnt", "removing marker");
                        removeMarkers();
                    }

                    addcabs();

                } else {
                    Log.e("taxi app", "no cabs to add");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

    }

    /**
     * Searches for cabs of type cab_id at from_latlng, fills cablist with each cab's id, position
     * and image, and removes the cab markers on success.
     */
    private class CabList extends AsyncTask<Void, Integer, String> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            cablist.clear();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getlist();
        }

        private String getlist() {
            // A fixed endpoint, not built from the mr_drive.api_url property.
            String postURL = "https://taxi-api.example/driver_demo/api/v1/customers/search_cabs";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(postURL);
            Log.i("Calling URL", postURL);
            HttpResponse response;
            String responseString = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                float percent = (float) num / totalSize;
                                publishProgress((int) (percent * 100));
                            }
                        });
                entity.addPart("oauth_token", new StringBody(mPrefs.getString("oauth_token", "")));
                if (from_latlng != null && from_latlng.longitude != 0 && from_latlng.latitude != 0) {
                    entity.addPart("latitude", new StringBody(String.valueOf(from_latlng.latitude)));
                    entity.addPart("longitude", new StringBody(String.valueOf(from_latlng.longitude)));
                    Log.e("latitude", String.valueOf(from_latlng.latitude));
                    Log.e("longitude", String.valueOf(from_latlng.longitude));
                } else {
                    Log.e("tnt_old", "lat and long is null");
                }
                // Also sends the page's cab type as taxi_type.
                entity.addPart("taxi_type", new StringBody(String.valueOf(cab_id)));
                Log.e("taxi_type", cab_id);
                totalSize = entity.getContentLength();

                post.setEntity(entity);

                // Making server call
                response = httpClient.execute(post);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Closes the client's connections, including one left open by an unread reply.
            httpClient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("*********", "Response from server: " + result);
            Log.i("response from server", result);
            String newresult = "[" + result + "]";
            try {

                JSONArray replies = new JSONArray(newresult);
                Log.i("Json Lenngth", String.valueOf(replies.length()));

                for (int i = 0; i < replies.length(); i++) {
                    JSONObject c = replies.getJSONObject(i);

                    reply_status = c.getBoolean("status");
                    mesg = c.getString("message");
                    if (!reply_status) {
                        if (mMarkers.size() > 0) {
                            removeMarkers();
                        }
                    } else {
                        if (c.has("data")) {
                            String msg = c.getString("data");
                            JSONArray items = new JSONArray(msg);
                            Log.i("inner blog length", String.valueOf(items.length()));
                            for (int k = 0; k < items.length(); k++) {
                                JSONObject value = items.getJSONObject(k);
                                String id = value.getString("id");
                                String lat = value.getString("latitude");
                                String longitude = value.getString("longitude");
                                String img = value.getString("type_image");
                                cab = new Cab(id, lat, longitude, img);
                                cablist.add(cab);
                            }
                        }

                    }


                }
                if (reply_status) {
                    if (mMarkers.size() > 0) {
                        Log.e("tnt", "removing marker");
                        removeMarkers();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

    }

    /**
     * Fetches the cab categories with a GET. On a true status, it fills cabtypelist with each
     * category's id, name, image and hover image and then notifies the adapter.
     */
    private class CabCategoryList extends AsyncTask<Void, Integer, String> {

        private volatile boolean running = true;

        @Override
        protected void onPreExecute() {
            // Cleared before the request; the adapter keeps showing the old rows until it is
            // notified.
            cabtypelist.clear();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            return getlist();
        }

        private String getlist() {
            String postURL = System.getProperty("mr_drive.api_url", "https://taxi-api.example/driver_demo/api/v1/customers/") + "cab_types";
            HttpClient httpClient = new DefaultHttpClient();
            // A GET with no body, so no oauth_token is sent.
            HttpGet post = new HttpGet(postURL);
            Log.i("Calling URL", postURL);
            HttpResponse response;
            String responseString = null;
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                float percent = (float) num / totalSize;
                                publishProgress((int) (percent * 100));
                            }
                        });


                // Making server call
                response = httpClient.execute(post);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Closes the client's connections, including one left open by an unread reply.
            httpClient.getConnectionManager().shutdown();
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("*********", "Response from server: " + result);
            Log.i("response from server", result);
            String newresult = "[" + result + "]";
            try {

                JSONArray replies = new JSONArray(newresult);
                Log.i("Json Lenngth", String.valueOf(replies.length()));

                for (int i = 0; i < replies.length(); i++) {
                    JSONObject c = replies.getJSONObject(i);

                    reply_status = c.getBoolean("status");
                    mesg = c.getString("message");
                    if (reply_status) {
                        if (c.has("data")) {
                            String msg = c.getString("data");
                            JSONArray items = new JSONArray(msg);
                            Log.i("inner blog length", String.valueOf(items.length()));
                            for (int k = 0; k < items.length(); k++) {
                                JSONObject value = items.getJSONObject(k);
                                String id = value.getString("id");
                                String name = value.getString("name");
                                String img = value.getString("image");
                                String selectedimg = value.getString("image_hover");
                                cabtype = new CabType(id, name, img, selectedimg);
                                cabtypelist.add(cabtype);
                            }
                        }

                    }


                }
                // notifyDataSetChanged runs only on a true status, after every category has been
                // added.
                if (reply_status) {
                    adapter.notifyDataSetChanged();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

    }

    /**
     * Handles the broadcasts registered for in onResume. CODE "404" clears every saved preference
     * and returns to login, CODE "RIDE_ENDED" shows the ride-ended message, and other codes are
     * ignored.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broad cast", "accept ride received");
            String code = intent.getStringExtra("CODE");
            if (code.equalsIgnoreCase("404")) {
                SharedPreferences.Editor editor2 = mPrefs.edit();
                editor2.clear();
                // commit writes synchronously, so the preferences are empty before LoginActivity
                // starts.
                editor2.commit();
                Intent intent1 = new Intent(HomeActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task and leaves
                // LoginActivity as its only activity; finish ends this one as well.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                finish();
            } else if (code.equalsIgnoreCase("RIDE_ENDED")) {
                // The payload is a JSON object whose booking_id, customer_id and socket_id are
                // read, while only msg is shown. A missing key throws JSONException, which is
                // logged, and no dialog appears.
                String result = intent.getStringExtra("com.prinera.customer.mr_drive.socket.SocketService.ride_ended");
                try {
                    JSONObject json_data = new JSONObject(result);
                    String booking_id = json_data.getString("booking_id");
                    String customer_id = json_data.getString("customer_id");
                    String socket_id = json_data.getString("socket_id");
                    String msg = json_data.getString("msg");
                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Ride Completed")
                            .setContentText(msg)
                            .setConfirmText("ok")
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    Log.e("tnt exception", e.toString());
                }

            }
        }
    }


    /**
     * Spaces the items of a grid so that, when includeEdge is set, the gaps between columns equal
     * the outer spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the position and the span count: with 2 columns, position 5 is
            // in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column's left and right offsets share one spacing. With 2 columns and 20
                // px, column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20,
                // so the middle gap is 10 + 10 = 20, equal to the edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                // Integer division keeps gaps whole: with 15 px and 2 columns, column 0's right is
                // 7 and column 1's left is 15 - 7 = 8, so the gap is still 15.
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every item gets bottom spacing, so
                // rows are separated once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, 20 px gives column 0 left 0 and right 10, and column 1 left 10
                // and right 0, so only inner gaps get space; rows after the first get top spacing
                // instead.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
