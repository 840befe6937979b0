// Stand-in for the Baidu map SDK (a renderer): a tapped point of interest; carries nothing here.
package com.baidu.mapapi.map;

public class MapPoi {
}
