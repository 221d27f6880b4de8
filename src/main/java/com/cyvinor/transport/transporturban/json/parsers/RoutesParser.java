/*
 * Parses a route-search JSON response into Route objects, each holding an ordered list of
 * RouteElement points, and records the status, route count and computing time in the caller's
 * ResultedRoutesInfo. The caller passes the output list and info holder to the constructor and
 * then calls parseRoutes, which writes into those shared objects instead of returning data. The
 * status field picks the path: ok fills the routes, eroare stores the server's mesaj under the
 * status not found, and any other value sets failed.
 */
package com.cyvinor.transport.transporturban.json.parsers;

import android.util.Log;

import com.cyvinor.transport.transporturban.dataholders.AppConst;
import com.cyvinor.transport.transporturban.dataholders.ResultedRoutesInfo;
import com.cyvinor.transport.transporturban.dataholders.Route;
import com.cyvinor.transport.transporturban.dataholders.RouteElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesParser
{
    private JSONObject jObject;
    private JSONArray jArray;

    String inputRoutes;
    ArrayList<Route> outputRoutesList;
    ResultedRoutesInfo routesInfo;
    int outputRoutesNo;

    private JSONObject jObjectRouteElement;
    private JSONObject jObjectRoute;
    private JSONArray jArrayRoute;

    /**
     * The list and info holder are kept by reference, so parsing fills objects the caller already
     * holds; the int argument is only a copy.
     */
    public RoutesParser(String input, ArrayList<Route> routesListOutput, ResultedRoutesInfo routesInfo, int routesNoOutput)
    {
        inputRoutes = input;
        outputRoutesList = routesListOutput;
        this.routesInfo = routesInfo;
        this.outputRoutesNo = routesNoOutput;
    }

    /**
     * Returns true whenever the JSON is read without a JSONException, including the not found and
     * failed cases, so callers must check routesInfo's status to tell these apart. On false,
     * routes parsed before the failure stay in the output list. A non-numeric nrt or id throws
     * NumberFormatException, which is not caught here.
     */
    public boolean parseRoutes() {
        try {
            jObject = new JSONObject(inputRoutes);

            String status = jObject.getString("status");

            if (status.equals("ok")) {
                routesInfo.setStatus("ok");

                routesInfo.setNoOfRoutes(Integer.parseInt(jObject.getString("nrt").toString()));
                routesInfo.setComputingTime(jObject.getString("timp").toString());
                Log.d(AppConst.LOG_TAG, "routesInfo " + routesInfo.getNoOfRoutes() + ", " + routesInfo.getComputingTime());
                jArray = jObject.getJSONArray("trasee");

                Log.d(AppConst.LOG_TAG, "jarray " + jArray.toString());
                // The loop count comes from nrt, not from the array length: with nrt 3 and only
                // two entries in trasee, getJSONObject(2) throws, and the method returns false
                // after adding two routes.
                for (int i = 0; i < routesInfo.getNoOfRoutes(); i++) {
                    jObjectRoute = jArray.getJSONObject(i);
                    Route tempRoute = new Route();
                    tempRoute.setColors(jObjectRoute.getString("culori").toString());
                    tempRoute.setDistance(jObjectRoute.getString("distanta").toString());
                    tempRoute.setDuration(jObjectRoute.getString("durata").toString());
                    tempRoute.setFullInfo(jObjectRoute.getString("indicatii").toString());
                    tempRoute.setFullInfoPlain(jObjectRoute.getString("indicatii_plain").toString());
                    tempRoute.setInfo(jObjectRoute.getString("info").toString());
                    tempRoute.setLink(jObjectRoute.getString("link").toString());
                    //extracting inside route data

                    jArrayRoute = jObjectRoute.getJSONArray("traseu");
                    // Points are appended in array order, so the route keeps the point order of
                    // traseu.
                    for (int j = 0; j < jArrayRoute.length(); j++) {
                        jObjectRouteElement = jArrayRoute.getJSONObject(j);
                        RouteElement tempRouteElement = new RouteElement();
                        tempRouteElement.setLatitude(jObjectRouteElement.getString("lat"));
                        tempRouteElement.setLongitude(jObjectRouteElement.getString("lng"));
                        tempRouteElement.setId(Integer.parseInt(jObjectRouteElement.getString("id")));
                        tempRouteElement.setColor(jObjectRouteElement.getString("culoare"));
                        // Only the exact lowercase string true sets the change-point flag; values
                        // such as True or 1 leave it false.
                        tempRouteElement.setChangePoint(jObjectRouteElement.getString("bp").equals("true"));
                        tempRoute.getElements().add(tempRouteElement);
                    }

                    outputRoutesList.add(tempRoute);
                }

            } else if (status.equals("eroare"))
            {
                routesInfo.setStatus("not found");
                routesInfo.setMessage(jObject.getString("mesaj").toString());
            } else {
                // A missing status key throws before this branch is reached, giving false rather
                // than failed.
                routesInfo.setStatus("failed");
            }
            return true;
        } catch (JSONException e) {
            Log.d(AppConst.LOG_TAG, "stop parsing");
            e.printStackTrace();
        }
        return false;
    }
}
