/*
 * Builds a province, city and district tree from region XML with SAX. startElement creates a fresh
 * model for each such element, named from its first attribute; endElement attaches the finished
 * district to the current city, the city to the current province and the province to the result
 * list. Correct results depend on proper nesting, with each district closing inside its city and
 * each city inside its province.
 */
package com.cynetix.haigou.json;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.cynetix.haigou.model.CityModel;
import com.cynetix.haigou.model.DistrictModel;
import com.cynetix.haigou.model.ProvinceModel;

public class RegionXmlHandler extends DefaultHandler {

    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    /**
     * Each of these three is replaced on every matching start tag, so it always holds the latest
     * opened element of its level.
     */
    ProvinceModel currentProvince = new ProvinceModel();

    CityModel currentCity = new CityModel();

    DistrictModel currentDistrict = new DistrictModel();

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            // getValue(0) takes the first attribute by position, whatever its name; an element
            // with no attributes yields a null name.
            currentProvince.setName(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(0));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("district")) {
            // Districts are only added at their end tag, so a city's list fills in document order.
            currentCity.getDistrictList().add(currentDistrict);
        } else if (qName.equals("city")) {
            // a city without districts gets one empty placeholder district
            if (currentCity.getDistrictList().size() == 0) {
                currentCity.getDistrictList().add(new DistrictModel(""));
            }
            currentProvince.getCityList().add(currentCity);
        } else if (qName.equals("province")) {
            // Provinces are appended in document order when each closes.
            provinces.add(currentProvince);
        }
    }

}
