/*
 * Parses product catalog XML into ProductosInternet objects whose fields mirror the Products table
 * columns. Both list methods take every Producto element through XMLParser and copy groupId,
 * productId, productDesc and productAmount. getListProductsInternet then classifies each product
 * against Constants.TablaProductosInternet through setGroupProcutInternet. getListProductsTAE
 * instead stamps a fixed "Tiempo Aire" prefix with code "00". Classification relies on the prefix
 * starting empty.
 */
package com.torvirex.model;

import com.torvirex.utils.Constants;
import com.torvirex.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductosInternet {
	/**
	 * The empty defaults matter: setGroupProcutInternet checks productInternetPrefix.isEmpty() to
	 * detect that no table row matched.
	 */
	public  String groupId ="";
	public  String productId="";
	public  String productDesc="";
	public  String productAmount="";
	public  String productInternetPrefix="";
	public  String productInternetCode="";
	
	//===============================================================================================
	// method to get codes of internet products	
	public static List<ProductosInternet> getListProductsInternet(String pValue){
		List<ProductosInternet> ArrayListProducts = new ArrayList<ProductosInternet>();
		
		XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(pValue);
        // Input with no Producto elements yields an empty list.
        NodeList nodeProduct = doc.getElementsByTagName("Producto");
        for (int i = 0; i < nodeProduct.getLength(); i++) {
            ProductosInternet currentProduct = new ProductosInternet();
            Element e = (Element) nodeProduct.item(i);
            
            currentProduct.groupId = parser.getValue(e, "groupId").toString();
            currentProduct.productId = parser.getValue(e, "productId").toString();
            currentProduct.productDesc = parser.getValue(e, "productDesc").toString();
            currentProduct.productAmount = parser.getValue(e, "productAmount").toString();
            
            // Classification must follow the productDesc assignment, because matching reads the
            // description.
            setGroupProcutInternet(currentProduct);
            
            ArrayListProducts.add(currentProduct);
        }
        
		return ArrayListProducts;
	}	
	
	//===============================================================================================
	// method to get codes of tae products
	public static List<ProductosInternet> getListProductsTAE(String pValue){
		List<ProductosInternet> ArrayListProducts = new ArrayList<ProductosInternet>();
		
		XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(pValue);
        NodeList nodeProduct = doc.getElementsByTagName("Producto");
        for (int i = 0; i < nodeProduct.getLength(); i++) {
            ProductosInternet currentProduct = new ProductosInternet();
            Element e = (Element) nodeProduct.item(i);
            
            currentProduct.groupId = parser.getValue(e, "groupId").toString();
            currentProduct.productId = parser.getValue(e, "productId").toString();
            currentProduct.productDesc = parser.getValue(e, "productDesc").toString();
            currentProduct.productAmount = parser.getValue(e, "productAmount").toString();
            // These products skip the table lookup, so every item gets the same prefix and code.
            currentProduct.productInternetPrefix = "Tiempo Aire";
            currentProduct.productInternetCode = "00";
            
            ArrayListProducts.add(currentProduct);
        }
        
		return ArrayListProducts;
	}
	
	//===============================================================================================
	// method to assign the group and product label according to the description got from the web service
	public static void setGroupProcutInternet(ProductosInternet currentProduct){
		
		//Searching by name
		for (int j = 0; j < Constants.TablaProductosInternet.length-1; j++) {
			// The loop stops before the last table row, which serves as the fallback. Matching is
			// a case-insensitive substring test of the trimmed name in column 1, and the first hit
			// wins, so table order settles overlaps. For example, if a row's column 1 is "X", a
			// description " my x plan " matches; the prefix becomes "X" as stored, and the code
			// comes from column 0.
			if (currentProduct.productDesc.toLowerCase().trim().contains(Constants.TablaProductosInternet[j][1].toLowerCase().trim())) { 
        		currentProduct.productInternetPrefix = Constants.TablaProductosInternet[j][1];
        		currentProduct.productInternetCode = Constants.TablaProductosInternet[j][0];
        		break;
    		}
		}
		
		// No match: fall back to the last entry of the table
		if (currentProduct.productInternetPrefix.isEmpty()){
			// Applies only when the prefix is still empty, so for a fresh object it fires exactly
			// when no earlier row matched. A one-row table always lands here, since the loop then
			// runs zero times.
			currentProduct.productInternetPrefix = Constants.TablaProductosInternet[Constants.TablaProductosInternet.length-1][1];
    		currentProduct.productInternetCode = Constants.TablaProductosInternet[Constants.TablaProductosInternet.length-1][0];
		}
	}
}
