package com.alnerio.beercrawler.progress;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the chosen spinner position as the chart mode, saves it to preferences and redraws the
 * chart.
 */
public class DrunkChartFragment$ChartTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final DrunkChartFragment fragment;

    public DrunkChartFragment$ChartTypeOnItemSelectedListener(DrunkChartFragment drunkchartfragment) {
        fragment = drunkchartfragment;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
      // Selections are ignored while fragment.n() is null.
      if (fragment.getView()!=null){
    	  fragment.chartMode = i;
    	  fragment.saveChartMode( fragment.chartMode);
    	  fragment.buildRenderer();
    	  fragment.redrawChart();
      }
    }

    @Override
    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
