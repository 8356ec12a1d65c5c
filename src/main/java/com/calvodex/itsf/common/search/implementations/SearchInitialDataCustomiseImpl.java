/*
 * Builds the option tree that configures the log search page and adjusts it per request from
 * feature flags. getDefaultValues builds the defaults once, from the resource bundle and service
 * properties, and caches them in a field. customiseInitialData copies that tree and overwrites the
 * save-as, redirection, export, row action and tag update settings from the feature adapter. It
 * then stores the copy under OPTIONS in the initial data. Because the defaults are cached, service
 * properties read during the build are not read again after the first successful build, whereas
 * feature flags are read on every call.
 */
package com.calvodex.itsf.common.search.implementations;

import com.calvodex.ads.fw.common.feature.FeatureAdapter;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.search.adapters.LogSearchInitialDataAdapter;
import com.calvodex.ads.fw.common.search.util.SearchUtil;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInitialDataCustomiseImpl implements LogSearchInitialDataAdapter {

    /**
     * Cache for getDefaultValues. customiseInitialData changes a copy of this object, so feature
     * flag values from one call do not carry over to the next.
     */
    private JSONObject options = null;

    /**
     * No custom component data is supplied for any renderTo value.
     */
    @Override
    public JSONObject getCustomComponentData(String renderTo) throws Exception {
        return null;
    }

    @Override
    public JSONObject getDefaultValues() throws Exception {
        // The tree is built only on the first call; if any step throws, the field stays null and
        // the next call builds it again.
        if (options == null) {
            ADSResourceBundle adsResourceBundle = I18N.getInstance().getBundle();
            // This local shadows the field and is assigned to it only at the end, so a partly
            // built tree is never cached.
            JSONObject options = new JSONObject();

            JSONObject searchHelpLink = new JSONObject();
            searchHelpLink.put("helpIcon", "fw-inline-icon fw-icn-play");
            searchHelpLink.put("helpCardRedirection", adsResourceBundle.getString("its.search.help.link"));
            searchHelpLink.put("title", adsResourceBundle.getString("its.search.help.text"));
            options.put("searchHelpLink", searchHelpLink);

            {
                JSONObject searchCriteria = new JSONObject();
                {
                    JSONObject saveAs = new JSONObject();
                    // These defaults hide save-as and its delete action; customiseInitialData
                    // replaces both values from feature flags on each call.
                    saveAs.put("show", false);
                    saveAs.put("hideDelete", true);
                    searchCriteria.put("saveAs", saveAs);
                }
                {
                    // Redirections exist only when this property is exactly "true".
                    // customiseInitialData checks the same property and expects saveAsReport at
                    // index 0 and saveAsAlert at index 1, in the order they are added here.
                    if ("true".equals(ObjectFactory.getServiceProperty("ads.search.redirection.show", "false"))) {
                        JSONArray redirections = new JSONArray();
                        JSONObject saveAsReport = new JSONObject();
                        saveAsReport.put("title", adsResourceBundle.getString("search_link_save_report"));
                        saveAsReport.put("action", "saveAsReport");
                        saveAsReport.put("show", false);
                        redirections.put(saveAsReport);
                        JSONObject saveAsAlert = new JSONObject();
                        saveAsAlert.put("title", adsResourceBundle.getString("search_link_save_alert"));
                        saveAsAlert.put("action", "saveAsAlert");
                        saveAsAlert.put("show", false);
                        redirections.put(saveAsAlert);
                        searchCriteria.put("redirections", redirections);
                    }
                }
                options.put("searchCriteria", searchCriteria);
            }
            {
                // addCsrf is true when the property is unset (its default is "true") or set to
                // "true"; any other value, including "TRUE", makes it false because equals is
                // case-sensitive.
                options.put("ajax", new JSONObject().put("addCsrf", Boolean.TRUE.toString().equals(ObjectFactory.getServiceProperty("ads.search.ajax.addCsrf", Boolean.TRUE.toString()))));
            }
            {
                JSONObject customOptions = new JSONObject();
                customOptions.put("devicePicker", ObjectFactory.getServiceProperty("ads.search.component.devicePicker", "group-element"));
                customOptions.put("datePicker", ObjectFactory.getServiceProperty("ads.search.component.datePicker", "basic-date-selector"));
                options.put("customOptions", customOptions);
            }
            {
                JSONObject table = new JSONObject();
                {
                    // Page sizes are parsed from a JSON array literal.
                    JSONArray rangeOptions = new JSONArray("[5,10,25,50,100]");
                    table.put("rangeOptions", rangeOptions);
                    {
                        JSONObject row = new JSONObject();
                        {
                            // The Extract Fields row action is added only when
                            // ads.search.row.action is exactly "true"; otherwise the row object
                            // has no actions key.
                            if ("true".equals(ObjectFactory.getServiceProperty("ads.search.row.action", "false"))) {
                                JSONArray actions = new JSONArray();
                                JSONObject action = new JSONObject();
                                action.put("icon", "edit");
                                action.put("title", "Extract Fields");
                                action.put("hide", false);
                                action.put("action", "openFieldExtract");
                                actions.put(action);
                                row.put("actions", actions);
                            }
                            // hideRowActions and allowTagUpdate are defaults only;
                            // customiseInitialData overwrites both from feature flags.
                            row.put("hideRowActions", true);
                            // Tag support, like the field selector setting further down, is read
                            // once when the tree is built and is then served from the cache.
                            row.put("tagFeatureEnabled", SearchUtil.isTagEnabled());
                            row.put("allowTagUpdate", false);
                            row.put("MSG_FIELD", "message");
                            JSONObject highlight = new JSONObject();
                            // Matched text in the message field named by MSG_FIELD is wrapped
                            // between this start tag and end tag.
                            highlight.put("startTag", "<em class='searchNewHighLight'>");
                            highlight.put("endTag", "</em>");
                            row.put("highlight", highlight);

                        }
                        table.put("ROW", row);
                    }
                    {
                        JSONObject tagModal = new JSONObject();
                        String tagHelpCardURL = adsResourceBundle.getString("its.search.table.tag.help.link");
                        // showHelpCard reflects whether the bundle returned a URL, and
                        // HELP_CARD_REDIRECTION is added only in that case. TAG_MODAL is placed on
                        // the top-level options, not inside TABLE_OPTIONS.
                        tagModal.put("showHelpCard", tagHelpCardURL != null);
                        if (tagHelpCardURL != null) {
                            tagModal.put("HELP_CARD_REDIRECTION", tagHelpCardURL);
                        }
                        options.put("TAG_MODAL", tagModal);
                    }
                }
                options.put("TABLE_OPTIONS", table);
            }
            {
                JSONObject fieldSelectionOptions = new JSONObject();
                fieldSelectionOptions.put("ENABLED", SearchUtil.isSsEnabled());
                options.put("FIELDSELECTOR", fieldSelectionOptions);
            }
            {
                JSONObject chart = new JSONObject();
                {
                    JSONArray scaleList = new JSONArray();
                    scaleList.put("linear");
                    scaleList.put("logarithmic");
                    chart.put("scaleList", scaleList);
                }
                {
                    JSONArray typeList = new JSONArray();
                    typeList.put("area");
                    typeList.put("column");
                    typeList.put("line");

                    chart.put("typeList", typeList);

                }
                {

                    // Both chart switches are false unless their property is exactly "true".
                    chart.put("slowLoad", Boolean.TRUE.toString().equals(ObjectFactory.getServiceProperty("ads.search.graph.slowLoad", Boolean.FALSE.toString())));
                    chart.put("enableChartClick", Boolean.TRUE.toString().equals(ObjectFactory.getServiceProperty("ads.search.graph.click", Boolean.FALSE.toString())));
                }

                {
                    // Static settings handed to the chart view; the chart object set below renders
                    // into the element named by renderTo.
                    JSONObject chartData = new JSONObject();
                    {
                        JSONObject creditsOptions = new JSONObject();
                        creditsOptions.put("enabled", false);
                        chartData.put("credits", creditsOptions);
                    }
                    {
                        JSONObject chartOptions = new JSONObject();
                        chartOptions.put("height", "300px");
                        chartOptions.put("spacingLeft", 0);
                        chartOptions.put("animation", true);
                        chartOptions.put("renderTo", "ads-chart-view");
                        chartOptions.put("plotBorderWidth", 0);
                        chartOptions.put("plotShadow", false);
                        chartOptions.put("type", "column");
                        chartData.put("chart", chartOptions);
                    }
                    {
                        JSONObject titleOptions = new JSONObject();
                        titleOptions.put("text", ",");
                        titleOptions.put("align", "center");
                        titleOptions.put("verticalAlign", "middle");
                        titleOptions.put("style", "font-size:12px;");
                        titleOptions.put("y", 40);
                        chartData.put("title", titleOptions);
                    }
                    {
                        JSONObject plotOptions = new JSONObject();
                        plotOptions.put("size", "100%");
                        {
                            JSONObject pie = new JSONObject();
                            JSONObject dataLabels = new JSONObject();
                            dataLabels.put("enabled", false);
                            dataLabels.put("distance", -50);
                            dataLabels.put("style", new JSONObject().put("fontWeight", "bold").put("color", "white"));
                            pie.put("dataLabels", dataLabels);
                            pie.put("showInLegend", true);
                            pie.put("startAngle", -90);
                            pie.put("endAngle", 90);
                            JSONArray center = new JSONArray();
                            center.put("50%");
                            center.put("75%");
                            pie.put("center", center);
                            plotOptions.put("pie", pie);
                        }
                        {
                            JSONObject seriesOptions = new JSONObject();
                            seriesOptions.put("cursor", "pointer");
                            seriesOptions.put("color", "#7ebb49");
                            seriesOptions.put("maxPointWidth", 30);
                            plotOptions.put("series", seriesOptions);
                        }
                        chartData.put("plotOptions", plotOptions);
                    }
                    {
                        JSONObject xAxis = new JSONObject();
                        xAxis.put("type", "category");
                        JSONObject labels = new JSONObject();
                        labels.put("rotation", -45);
                        labels.put("style", new JSONObject().put("fontSize", "11px"));
                        xAxis.put("labels", labels);
                        chartData.put("xAxis", xAxis);
                    }
                    {
                        JSONObject yAxis = new JSONObject();
                        yAxis.put("allowDecimals", false);
                        yAxis.put("title", new JSONObject().put("text", "Count"));
                        yAxis.put("min", 0);
                        yAxis.put("type", "logarithmic");

                        chartData.put("yAxis", yAxis);
                    }
                    {
                        chartData.put("legend", new JSONObject().put("enabled", true));
                    }
                    {
                        // The tooltip settings are parsed from a JSON string literal rather than
                        // built key by key.
                        JSONObject tooltipOptions = new JSONObject("{\"pointFormat\": \"Count : <b>{point.y:.0f}</b>\"}");
                        chartData.put("tooltip", tooltipOptions);
                    }
                    chart.put("chartData", chartData);
                }
                options.put("chart", chart);
            }
            {
                options.put("helpCard", new JSONObject().put("name", "its-search/help-card"));
            }
            {
                options.put("noDataCard", new JSONObject().put("name", "its-search/no-data-card"));
            }
            // The finished tree is assigned here; every later call returns this same instance, so
            // callers must not modify it directly.
            this.options = options;
        }
        return this.options;
    }

    @Override
    public void customiseInitialData(JSONObject initialData) throws Exception {
        // Feature flags are read through this adapter on every call, unlike the cached defaults.
        FeatureAdapter featureAdapter = ObjectFactory.getInstance().getFeatureAdapter();
        {
            // initialData must already contain CUSTOM_COMPONENTS, or getJSONObject throws
            // JSONException.
            JSONObject customComponents = initialData.getJSONObject("CUSTOM_COMPONENTS");
            customComponents.put("customCriteriabuilder", "its-custom-criteria-builder");
        }
        // This is a copy of the cached object, so changes below stay within this call and its
        // response.
        JSONObject options = new JSONObject(getDefaultValues().toString());
        {
            JSONObject searchCriteria = options.getJSONObject("searchCriteria");
            JSONObject saveAs = searchCriteria.getJSONObject("saveAs");
            // Feature flags overwrite the defaults on each call in this call's copy of the tree.
            saveAs.put("show", featureAdapter.isEnabled("SEARCH_SHOW_saveAs"));
            saveAs.put("hideDelete", featureAdapter.isEnabled("SEARCH_HIDE_saveAs_delete"));
            if ("true".equals(ObjectFactory.getServiceProperty("ads.search.redirection.show", "false"))) {
                // The redirections array exists in the copy only if the property read "true" when
                // the defaults were cached; if the property has since changed to "true",
                // getJSONArray throws JSONException.
                JSONArray redirections = searchCriteria.getJSONArray("redirections");
                JSONObject saveAsReport = redirections.getJSONObject(0);
                saveAsReport.put("show", featureAdapter.isEnabled("SEARCH_SHOW_redirection_saveAsReport"));
                JSONObject saveAsAlert = redirections.getJSONObject(1);
                saveAsAlert.put("show", featureAdapter.isEnabled("SEARCH_SHOW_redirection_saveAsAlert"));
            }
        }
        // For example, with SEARCH_HIDE_topLeast_export enabled, showExport is false and
        // topAndLeast.hideExport is true. Both keys exist only in this copy, never in the cached
        // defaults.
        boolean showExport = !featureAdapter.isEnabled("SEARCH_HIDE_topLeast_export");
        options.put("topAndLeast", new JSONObject().put("hideExport", !showExport));
        options.put("showExport", showExport);
        {
            JSONObject table = options.getJSONObject("TABLE_OPTIONS");
            JSONObject row = table.getJSONObject("ROW");
            // These two flags replace the defaults set in ROW when the tree was built.
            row.put("hideRowActions", featureAdapter.isEnabled("SEARCH_HIDE_table_row_actions"));
            row.put("allowTagUpdate", featureAdapter.isEnabled("SEARCH_ALLOW_tag_update"));
        }
        // Any OPTIONS value already present in initialData is replaced by this per-call copy.
        initialData.put("OPTIONS", options);
    }
}
