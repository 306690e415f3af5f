/*
 * Shows the user's saved cities as a list and lets the user add, open or remove a city. onResume
 * reads colors from preferences and calls loadCities, which starts a CitiesLoader for every stored
 * city name only when lastUpdate is out of date. The PublishActivity callbacks drive the progress
 * bar and publish, which merges incoming cities into copyCities and replaces cities, the list the
 * adapter reads, with a copy of it. A long press records the city and its position and shows the
 * remove dialog, whose remove button deletes the city from the database and from both lists.
 * copyCities is carried across recreation in the saved-state bundle.
 */
package com.app.adhanalarm.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adhanalarm.R;
import com.app.adhanalarm.actionbar.ActionBar;
import com.app.adhanalarm.arabicfont.ArabicUtilities;
import com.app.adhanalarm.loaders.CitiesLoader;
import com.app.adhanalarm.model.City;
import com.app.adhanalarm.util.Util;
import com.app.adhanalarm.util.UtilActionBar;
import com.app.adhanalarm.util.WaitAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListCitiesActivity extends ListActivity implements PublishActivity<City>{
    
    /**
     * Created lazily by getCityAdapter, which also installs it as the list adapter, so code should
     * go through that getter rather than this field.
     */
    private CityAdapter cityAdapter;
    
    /**
     * Id shared by showDialog, onCreateDialog and onPrepareDialog for the remove-city dialog.
     */
    public final static int DIALOG_REMOVE_CITY_ID = 313131;
    public static Integer REMOVE_CITY_DIALOG = 2;
    /**
     * Bundle key under which the long-pressed city name reaches onPrepareDialog.
     */
    private static String CITY_TO_DELETE = "cityToDelete";
    
    private ProgressBar progressBar;
    private AutoCompleteTextView cityToAdd;
    private Button addCity;
    /**
     * Message view of the remove dialog; it is found once when the dialog is built and refilled
     * each time the dialog is prepared.
     */
    private TextView removeMsg;
        
    /**
     * Reloaded on every resume; getView reads the text color from it, so it must be set before
     * rows are drawn.
     */
    private HashMap<String, String> mapColors;
    /**
     * Rows the adapter shows, replaced by a fresh copy of copyCities on each publish; positions
     * from list clicks index this list.
     */
    private ArrayList<City> cities = new ArrayList<City>();
    /**
     * Accumulates published cities without duplicates, judged by equals; cleared before a full
     * reload and saved with instance state.
     */
    private ArrayList<City> copyCities = new ArrayList<City>();
    
    /**
     * Set together with positionCityToRemove by a long press and read by the remove button; -1
     * means no removal is pending.
     */
    private String cityToRemove = null;
    private int positionCityToRemove = -1;
    
    /**
     * Time the last full reload was started; null on a new instance until loadCities stamps it.
     */
    private Date lastUpdate;
    
    /**
     * One listener serves the add button and both dialog buttons, telling them apart by view id.
     */
    private BtnClickListener btnClickListener = new BtnClickListener();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cities);
        
        setupViews();
    }
    
    private void configureActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setHomeAction(new ActionBar.IntentAction(this, UtilActionBar.createHomeIntent(this), R.drawable.action_bar_home));
            actionBar.addAction(refreshAction);
            actionBar.addAction(new ActionBar.IntentAction(this, UtilActionBar.createListCitiesIntent(this), R.drawable.ic_menu_world_meteo));
        }
    }
    
    /**
     * Refresh reruns loadCities, so it reloads from the loader only when the last update is out of
     * date.
     */
    private ActionBar.Action refreshAction = new ActionBar.Action() {
        @Override
        public int getDrawable() {
            return R.drawable.action_bar_refresh;
        }
        @Override
        public void performAction(View view) {
            loadCities();
        }
    };
    
    private void setupViews(){
        configureActionBar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        cityToAdd = (AutoCompleteTextView) findViewById(R.id.city_to_add);
        addCity = (Button) findViewById(R.id.add_city_btn);
        
        ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(this, 
                                         android.R.layout.simple_dropdown_item_1line, 
                                         getResources().getStringArray(R.array.world_cities));
        cityToAdd.setAdapter(adapter);
                
        addCity.setOnClickListener(btnClickListener);
        
        getListView().setOnItemLongClickListener(new ListCitiesLongClickListener());
        getListView().setOnItemClickListener(new ListCitiesClickListener());
    }   

    
    @Override
    protected void onResume() {
        super.onResume();
        // Colors are reread on each resume so a change made in the preference screen applies on
        // return.
        this.mapColors = Util.getColorsFromPreferences(getApplicationContext());
        
        loadCities();
    }
    
    /**
     * Input is trimmed and capitalized, and blank input is ignored. After storing the name, only
     * that one city is loaded; copyCities is not cleared, so the rows already shown stay.
     */
    private void addCity(){
        String newCity = Util.capitalize(cityToAdd.getText().toString().trim());
        if (!"".equals(newCity)){
            Util.addCityInDB(getApplicationContext(), newCity);
            
            cityToAdd.setText("");
            loadCity(newCity);
        }
    }
    
    /**
     * The local cities holds the names stored in the database and shadows the field. Three cases:
     * no names hides the progress bar and shows a toast; an out-of-date update clears copyCities
     * and loads every name; otherwise WaitAsyncTask only runs the progress bar for
     * SIMULATE_RELOAD_DELAY and the list is left as is.
     */
    private void loadCities() { 
        ArrayList<String> cities = Util.getCitiesFromDB(getApplicationContext());
        if (cities.size() > 0) {
            if (Util.isLastUpdateOutOfDate(lastUpdate)) {
                // Cleared so cities removed elsewhere do not linger; the field cities still shows
                // the old rows until the next publish.
                copyCities.clear();
                new CitiesLoader(this).execute(cities.toArray(new String[]{}));
                // Stamped when the loader starts, not when it finishes.
                lastUpdate = new Date();
            } else {
                new WaitAsyncTask(progressBar, Util.SIMULATE_RELOAD_DELAY).execute();
            }
        } else {
            hideProgressBar();
            Toast.makeText(getApplicationContext(), getString(R.string.empty_list_city), Toast.LENGTH_LONG).show();
        }
    }
    
    private void loadCity(String city){
        if (city != null) {
            new CitiesLoader(this).execute(new String[]{city});
        }
    }
    
    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Each incoming city is added only if copyCities does not already contain it, then cities
     * becomes a new copy so the adapter never shares the accumulating list. For example, with
     * copyCities [A, B], publish(B, C) leaves [A, B, C].
     */
    @Override
    public void publish(City... cities) {
        for (City city:cities){
            if (!copyCities.contains(city)){
                copyCities.add(city);
            }
        }
        
        this.cities = new ArrayList<City>(copyCities);
        
        getCityAdapter().notifyDataSetChanged();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }
    
    @Override
    public void error(Exception ex) {
    }
    
    /**
     * The adapter is set on the list only on first use, and every later call returns the same
     * instance.
     */
    public CityAdapter getCityAdapter(){
        if (cityAdapter == null){
            cityAdapter = new CityAdapter();
            setListAdapter(cityAdapter);
        }
        
        return cityAdapter;
    }
    
    /**
     * Reads the outer cities field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private class CityAdapter extends BaseAdapter{
        
        private LayoutInflater inflater = getLayoutInflater();
        
        public boolean areAllItemsEnabled() {
            return false;
        }

        public int getCount() {
            return cities.size();
        }

        /**
         * An out-of-range position yields null here and -1 from getItemId, rather than an
         * exception.
         */
        public City getItem(int position) {
            return position < cities.size()? cities.get(position) : null;
        }

        public long getItemId(int position) {
            return position < cities.size()? cities.get(position).getId() : -1;
        }

        /**
         * Reuses convertView when given and inflates the row layout only when there is none.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if(row == null){
                row = this.inflater.inflate(R.layout.row, parent, false);
            }
            
            City currentCity = getItem(position);
            if (currentCity != null){
                TextView city = (TextView) row.findViewById(R.id.city);
                city.setText(currentCity.getName());
                
                // Color.parseColor throws IllegalArgumentException on an unparsable string, so the
                // preference map must hold a valid color under this key.
                String textColor = mapColors.get(Util.TEXT_COLOR_KEY);
                city.setTextColor(Color.parseColor(textColor));
            }
            return row;
        }
        
    }
    
    /**
     * Built once for the dialog id through onCreateDialog; the message text is left to
     * onPrepareDialog. Button labels are reshaped and set in the Arabic typeface.
     */
    private Dialog createRemoveCityDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.remove_city_dialog);
        //for dismissing anywhere you touch
        dialog.setCanceledOnTouchOutside(true);
        //for setting the width of background of the dialog
        WindowManager.LayoutParams masterView = dialog.getWindow().getAttributes();
        masterView.width = WindowManager.LayoutParams.WRAP_CONTENT;            
        
        this.removeMsg = (TextView) dialog.findViewById(R.id.remove_msg);
        
        Button removeBtn = (Button) dialog.findViewById(R.id.removeCity);
        removeBtn.setTypeface(Util.getArabicTypeface(getApplicationContext()));
        removeBtn.setText(ArabicUtilities.reshape(getString(R.string.remove)));
        
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
        cancelBtn.setTypeface(Util.getArabicTypeface(getApplicationContext()));
        cancelBtn.setText(ArabicUtilities.reshape(getString(R.string.cancel)));
        
        // Handing the dialog to the shared listener lets its remove and cancel branches close it.
        btnClickListener.setDialog(dialog);
        removeBtn.setOnClickListener(btnClickListener);
        cancelBtn.setOnClickListener(btnClickListener);
        
        return dialog;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_REMOVE_CITY_ID:
                dialog = createRemoveCityDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (id == DIALOG_REMOVE_CITY_ID) {
            this.removeMsg.setTypeface(Util.getArabicTypeface(getApplicationContext()));
            // The name comes from the args given to showDialog by the long-press listener, and
            // replaces Util.CITY_VARIABLE inside the remove_city string.
            this.removeMsg.setText(ArabicUtilities.reshape(getString(R.string.remove_city).replace(Util.CITY_VARIABLE, args.getString(CITY_TO_DELETE))));
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Only copyCities is restored; cities, which the adapter shows, is filled again at the
		// next publish. The unchecked cast relies on the list saved in onSaveInstanceState.
		copyCities = (ArrayList<City>) savedInstanceState.getSerializable(Util.LIST_CITIES_PARAM);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Putting the list in with putSerializable requires City to be serializable.
		outState.putSerializable(Util.LIST_CITIES_PARAM, copyCities);
		
		super.onSaveInstanceState(outState);
	}
	
    protected class BtnClickListener implements View.OnClickListener{
        
        private Dialog dialog;
        
        public void setDialog(Dialog dialog){
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_city_btn:
                    addCity();
                    break;
                case R.id.removeCity:
                    if (dialog != null){
                        // Both values are set by a long press; otherwise the dialog just closes.
                        if (cityToRemove != null && positionCityToRemove != -1){
                            Util.removeCityInDB(getApplicationContext(), cityToRemove);
                            // The shown row is removed, and its city from copyCities, which a full
                            // reload may have cleared since the row was shown.
                            copyCities.remove(cities.remove(positionCityToRemove));
                            getCityAdapter().notifyDataSetChanged();
                        }
                        // The dialog is cancelled whether or not a city was removed.
                        dialog.cancel();
                    }
                    break;
                case R.id.cancel:
                    if (dialog != null){
                        dialog.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private class ListCitiesLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {
            // pos indexes cities, the same list the adapter shows.
            City city = cities.get(pos);
            positionCityToRemove = pos;
            cityToRemove = city.getName();
            
            Bundle args = new Bundle();
            args.putString(CITY_TO_DELETE, cityToRemove);
            showDialog(DIALOG_REMOVE_CITY_ID, args);
            // Consumed, so the press does not also open the city as a tap.
            return true;
        }
    }
    
    private class ListCitiesClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
            City city = cities.get(pos);
            
            // Only cities that have coordinates open HomeActivity, with the City as an extra; a
            // tap on any other does nothing.
            if (city.isLatAndLongPresent()){
                Intent toHomeActivity = new Intent(getApplicationContext(), HomeActivity.class);
                toHomeActivity.putExtra(Util.CITY_PARAM, city);
                startActivity(toHomeActivity);
            }
        }
    }

}
