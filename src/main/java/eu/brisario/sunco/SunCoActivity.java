/*
 * Shows the sun view, driven by the orientation sensor and given a location once permission
 * allows. onCreate either loads the location at once or requests permission, and
 * onRequestPermissionsResult loads it on any grant. The sensor runs only between onResume and
 * onPause, reporting to the view. The options menu picks a date or toggles which days the view
 * shows.
 */
package eu.brisario.sunco;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.sensors.OrientationSensor;

public class SunCoActivity extends Activity {

	private static final int LOCATION_PERMISSION_REQUEST = 1;

	private SunCoView sunCoView;
	private OrientationSensor orientationSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sunco);
		sunCoView = findViewById(R.id.sunco_view);
		orientationSensor = new OrientationSensor((SensorManager) getSystemService(Context.SENSOR_SERVICE));

		// Either fine or coarse access is enough for updateLocation.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			updateLocation();
		} else {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, LOCATION_PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The first granted result triggers one location update; if every result is denied, the
		// view gets no location.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				updateLocation();
				return;
			}
		}
	}

	private void updateLocation() {
		Location location = SunCoWidgetProvider.getLocation(this);
		// A null location leaves the view unchanged.
		if (location != null) {
			sunCoView.setLocation(location);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rotation is read on every resume, since it can change while the activity is paused.
		sunCoView.setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation());
		// Started here and stopped in onPause, so the sensor runs only while the activity is in
		// the foreground.
		orientationSensor.start(SensorManager.SENSOR_DELAY_UI, sunCoView);
	}

	@Override
	protected void onPause() {
		// Stopped before super.onPause(), mirroring the start after super.onResume().
		orientationSensor.stop();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sunco, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_date) {
			GregorianCalendar now = new GregorianCalendar();
			new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
				// The chosen day keeps the current time of day, as the solstices do.
				GregorianCalendar selected = new GregorianCalendar();
				// set(year, month, day) changes only the date fields.
				selected.set(year, month, dayOfMonth);
				sunCoView.setSelectedDate(true, selected.getTimeInMillis());
			}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
			return true;
		}
		// Items other than the date entry that aren't checkable go to the default handling.
		if (!item.isCheckable()) {
			return super.onOptionsItemSelected(item);
		}
		// Options menu items don't toggle their own check state, so it is flipped here before the
		// new value goes to the view.
		item.setChecked(!item.isChecked());
		if (id == R.id.menu_today) {
			sunCoView.setShowToday(item.isChecked());
		} else if (id == R.id.menu_summer_solstice) {
			sunCoView.setShowSummerSolstice(item.isChecked());
		} else if (id == R.id.menu_winter_solstice) {
			sunCoView.setShowWinterSolstice(item.isChecked());
		}
		return true;
	}
}
