package com.alnerio.beercrawler.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.ProgressMainActivity;
import com.alnerio.beercrawler.R;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Chart of drunk scores over pub check-in time, for this user and other users of the same level.
 */
public class DrunkChartFragment extends Fragment {

	/**
	 * Index into the group's mode string array. Mode 0 plots percent change; any other mode plots
	 * the score.
	 */
	int chartMode = 0;	// current view mode, set in the spinner callback
	int groupType = 0;	// user level of this user
	int width;			// container width
	float density;		// display density
	// chart
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(); 
	private GraphicalView chartView;
	CrawlData crawl;
	ProgressData progress;
	
	/**
	* Redraw the chart
	*/
	final void redrawChart(){
		chartView.repaint();		
	}
	
	// Get all the data for each player along with the drunk score, 
	// then add it to the dataset and set the series color in the renderer
	final void buildRenderer(){
		renderer.setMarginsColor(0);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		float density = getResources().getDisplayMetrics().density;
		// 15 dp in pixels, e.g. density 2.0 gives 30.
		int textSize = (int)(15L * density);
		renderer.setAxisTitleTextSize((float) textSize);
		renderer.setChartTitleTextSize((float) textSize);
		renderer.setLabelsTextSize((float) textSize);
		renderer.setLegendTextSize((float) textSize);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setAxesColor(Color.argb(255, 0, 209, 209));
		// chartMode indexes the same string array that fills the spinner, so it must lie within
		// that array.
		if (groupType == 0)
			renderer.setChartTitle(getActivity().getResources().getStringArray(R.array.drunk_chart_modes_ms)[chartMode]);
		else
			renderer.setChartTitle(getActivity().getResources().getStringArray(R.array.drunk_chart_modes_points)[chartMode]);
		renderer.setXLabels(0);
		renderer.setZoomEnabled(false,false);
		renderer.setShowLegend(true);
		
		renderer.setPanEnabled(false,false);
		
		// Remove all series from the dataset
		int len = dataset.getSeriesCount();
		// Removed from the end so the remaining indices do not shift during the loop.
		for (int i = 0; i < len; i++)
			dataset.removeSeries(len-i-1);
        
		// Remove all series renderers
		len = renderer.getSeriesRendererCount();
        for (int i = 0; i < len; i++)
        	renderer.removeSeriesRenderer( renderer.getSeriesRendererAt(len-i-1));
		
		// Add a series for this user and for each other user with the same level
        float segSeparate = (360f/(float)(progress.otherUsers.size() + 1));
		for (int i = 0; i < progress.otherUsers.size() + 1; i++){

			ProgressUserData player;
			// Index 0 is this user. The others map to progress.otherUsers shifted by one.
			if (i == 0)
				player = progress.userData;
			else{
				player = (ProgressUserData)progress.otherUsers.get(i-1);
			}
			
			// If it's this user or a user with the same level:
			if (player != null && (i == 0 || player.userLevel == groupType)){
				// A score of -1 means no score; such players and pubs are skipped.
				if (player.getUpcomingDrunkScore() != -1){
					// Create a new series
					XYSeries series = new XYSeries(player.userName);
					// Get the current user drunk score, which is needed for every pub
					int currentScore = player.getUpcomingDrunkScore();
					// Add each scored pub to the series
					for (ProgressPubData pub : (ArrayList<ProgressPubData>) player.pubs){
						if (pub.drunkScore != -1){
							float score;
							// Mode 0 plots percent change from the current upcoming score.
							// Otherwise level 0 scores are divided by 1000 (1250 becomes 1.25),
							// and other levels plot the raw score.
							if (chartMode == 0)
								score = pub.calculatePercentChange(currentScore);
							else if (groupType == 0)
								score = ( pub.drunkScore / 1000F );
							else
								score = pub.drunkScore;
							series.add( pub.checkinTime,score);
						}
					}
					// Add the series if it has more than 1 data point
					// and create the renderer
					if (series.getItemCount() > 1){
						dataset.addSeries(series);
						XYSeriesRenderer r = new XYSeriesRenderer();
						// Get a color evenly distributed across the circle
						r.setColor(Color.HSVToColor(new float[] { (float)i * segSeparate, 1.0f, 1.0f }));
						renderer.addSeriesRenderer(r);
				
					}
				}
			}		
		}
		// Cap the y axis when the values get too high
		double maxValue = 0.0;
		for ( XYSeries series : dataset.getSeries() )
			if (series.getMaxY() > maxValue)
				maxValue = series.getMaxY();
		if (groupType == 0){
			if (chartMode == 0) {
				if (maxValue > 200)
					renderer.setYAxisMax(200.0);
			} else if (maxValue > 1.5)
				renderer.setYAxisMax(1.5);
		}
		else{
			if (chartMode == 0) {
				if (maxValue > 200)
					renderer.setYAxisMax(200.0);
			}
		}
		// With no series the spinner is hidden and the sorry text is shown; a later refresh with
		// data turns them back.
		((Spinner) getActivity().findViewById(R.id.drunk_chart_type_spinner)).setVisibility(dataset.getSeries().length == 0 ? View.GONE : View.VISIBLE);
		((TextView) getActivity().findViewById(R.id.drunk_chart_type_sorry_text)).setVisibility(dataset.getSeries().length == 0 ? View.VISIBLE : View.GONE);
		
	}

	/**
	 * Creates a new instance of the Fragment.
	 */
	public static DrunkChartFragment newInstance() {
		DrunkChartFragment f = new DrunkChartFragment();
		return f;
	}
	
	private void setupSpinner(View v){
		// Add items to the type spinner
		Spinner typeSpinner = (Spinner) v.findViewById(R.id.drunk_chart_type_spinner);
		ArrayAdapter<CharSequence> adapter;
		// Choose the mode list for the user level
		if (groupType == 0)
			adapter = ArrayAdapter.createFromResource(
		         getActivity(), R.array.drunk_chart_modes_ms, R.layout.spinner_item);
		else
			adapter = ArrayAdapter.createFromResource(
			         getActivity(), R.array.drunk_chart_modes_points, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		// Set the callback which sets the view mode and refreshes the chart
		typeSpinner.setOnItemSelectedListener(new ChartTypeOnItemSelectedListener(this));
		// Passing false selects the saved mode without animation.
		typeSpinner.setSelection(chartMode,false);
	}
	
	/**
	 * Refreshes the chart
	 */
	public void refreshChart(){
		setupSpinner(this.getView());
		buildRenderer();
		redrawChart();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.drunk_chart, container, false);
		// May still be 0 if the container has not been laid out yet.
		width = container.getWidth();
		// Get the device density
		density = v.getResources().getDisplayMetrics().density;
		// Add the chart to its layout
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.drunk_chart_linear_layout);
		chartView = ChartFactory.getLineChartView(getActivity(), dataset, renderer);
		// Put the chart in the layout
		layout.addView(chartView, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));	
		setupSpinner(v);

		return v;
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		crawl =  ((ProgressMainActivity) getActivity()).crawl;
		progress = ((ProgressMainActivity)getActivity()).progressData; 
		// The user's level picks the mode list, the title array and the score scaling.
		groupType = progress.userData.userLevel;
		// Restores the last chosen mode from BeerPrefs, or mode 0 by default.
		chartMode = getActivity().getSharedPreferences("BeerPrefs",Context.MODE_PRIVATE).getInt("defaultDrunkChart", 0);
    }

	
    @Override
    public void onDetach() {
        super.onDetach();
    }

	void saveChartMode(int cm){
        SharedPreferences prefs = getActivity().getSharedPreferences("BeerPrefs",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("defaultDrunkChart",cm);
    	// commit writes the preference synchronously.
    	editor.commit();
	}	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
      
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // This will set up the spinner, build the renderer and redraw the chart
		refreshChart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Stores the chosen spinner position as the chart mode, saves it to preferences and redraws the
	 * chart.
	 */
	public static class ChartTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	    final DrunkChartFragment fragment;

	    public ChartTypeOnItemSelectedListener(DrunkChartFragment fragment) {
	        this.fragment = fragment;
	    }

	    @Override
	    public void onItemSelected(AdapterView parent, View view, int position, long id)
	    {
	      // Selections are ignored while fragment.getView() is null.
	      if (fragment.getView()!=null){
	    	  fragment.chartMode = position;
	    	  fragment.saveChartMode( fragment.chartMode);
	    	  fragment.buildRenderer();
	    	  fragment.redrawChart();
	      }
	    }

	    @Override
	    public void onNothingSelected(AdapterView parent)
	    {
	    }
	}

    

}
