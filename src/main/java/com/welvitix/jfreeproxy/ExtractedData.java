/*
 * Stores, per dependent-variable key, one x-sorted series of (x, y) points held in its own
 * XYSeriesCollection. Points can be added one at a time or copied by x from another instance. They
 * are removed by x across every key at once, and looked up by key or by nearest x. Series are
 * created with notification off, so after a batch of edits fireSeriesChanged must be called before
 * charts using these collections redraw.
 */
package com.welvitix.jfreeproxy;

import java.util.HashMap;
import java.util.Map;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Collection of extracted data for simulation
 */
public class ExtractedData
{
    private Map<String, XYSeriesCollection> extractedData;

    public ExtractedData()
    {
        extractedData = new HashMap<String, XYSeriesCollection>();
    }

    public void add(String dep, double x, double y)
    {
        XYSeries series = null;
        XYSeriesCollection coll = extractedData.get(dep);
        if (coll != null)
        {
            series = coll.getSeries(0);
        }
        else
        {
            // Auto-sorted and refusing repeated x values, so points stay in x order whatever order
            // they arrive in; notification is off so each add does not set off a redraw.
            series = new XYSeries(dep, true, false);
            series.setNotify(false);
            extractedData.put(dep, new XYSeriesCollection(series));
        }

        series.add(x, y);
    }

    public void add(ExtractedData source, String dep, double x)
    {
        XYSeriesCollection sourceDependant = source.extractedData.get(dep);
        XYSeriesCollection targetDependant = extractedData.get(dep);
        if (targetDependant == null)
        {
            XYSeries targetSeries = new XYSeries(dep, true, false);
            targetSeries.setNotify(false);
            targetDependant = new XYSeriesCollection(targetSeries);
            extractedData.put(dep, targetDependant);
        }
        // Copies only when the source has a point at exactly this x and this instance has none
        // there yet, since the series refuses repeated x; the source must already hold a series
        // for dep.
        int itemIndex = sourceDependant.getSeries(0).indexOf(x);
        if ((itemIndex >= 0) && (targetDependant.getSeries(0).indexOf(x) < 0))
        {
            targetDependant.getSeries(0).add(sourceDependant.getSeries(0).getDataItem(itemIndex));
        }
    }

    public void remove(double x)
    {
        for (XYSeriesCollection coll : extractedData.values())
        {
            XYSeries subdata = coll.getSeries(0);
            if (subdata.indexOf(x) >= 0)
            {
                subdata.remove(x);
            }
        }
    }

    public void fireSeriesChanged()
    {
        for (XYSeriesCollection coll : extractedData.values())
        {
            XYSeries subdata = coll.getSeries(0);
            subdata.fireSeriesChanged();
        }
    }

    public boolean isFrameNeeded(String dep, double x)
    {
        XYSeriesCollection coll = extractedData.get(dep);
        // True when the key has no series yet or its series lacks a point at exactly x.
        return ((coll == null) || (coll.getSeries(0).indexOf(x) < 0));
    }

    public Iterable<String> getLabels()
    {
        return extractedData.keySet();
    }

    public XYSeriesCollection getData(String dep)
    {
        return extractedData.get(dep);
    }

    public int getIndexOf(String label, double x)
    {
        int index = -1;
        double distance = Double.MAX_VALUE;
        XYSeriesCollection collection = extractedData.get(label);
        if (collection != null)
        {
            XYSeries data = collection.getSeries(0);
            int count = data.getItemCount();
            // Linear scan for the point whose x lies nearest the query; ties keep the earlier
            // index because of the strict comparison. Example: x values 0, 1, 2 and query 1.4 give
            // distances 1.4, 0.4, 0.6, so 1 is returned; an unknown label or empty series leaves
            // -1.
            for (int i = 0; i < count; i++)
            {
                Number xCandidate = data.getX(i);
                double newdist = Math.abs(x - xCandidate.doubleValue());
                if (newdist < distance)
                {
                    index = i;
                    distance = newdist;
                }
            }
        }

        return index;
    }

    public double getX(String label, int series, int index)
    {
        return extractedData.get(label).getSeries(series).getX(index).doubleValue();
    }

    public double getY(String label, int series, int index)
    {
        return extractedData.get(label).getSeries(series).getY(index).doubleValue();
    }

    public void clear()
    {
        extractedData.clear();
    }
}
