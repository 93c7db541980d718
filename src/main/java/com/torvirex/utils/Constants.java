/*
 * Collects shared static values: time limits, display strings, colours, error texts, a table of
 * web-service endpoints per environment and a table of two-digit carrier response codes.
 * getDescriptionTablaCodigosTELCEL looks up entries in the code table. Apart from Develop and the
 * ERR_ and RESPUESTA_INVALIDA strings, every field is final.
 */
package com.torvirex.utils;

public class Constants {
	
		/**
		 * Not final, so it can be switched at runtime.
		 */
		public static boolean Develop = false;
	
		/**
		 * Time limits as whole numbers. If they are used as ConnHttpAsyncTask.TIME_OUT they are
		 * read as seconds, since that class multiplies by 1000.
		 */
		public static final long TIME_LOGIN = 30;
		public static final String COPYRIGHT_DERECHOS_RESERVADOS = "Derechos Reservados 2013";
		public static final String COPYRIGHT_POWER_BY = "Powered By Vendor.example";
		public static final String COPYRIGHT_VERSION = "Versi\ufffdn 7.1 Julio 2013";
						
		public static final long TIME_DOWNLOADING_LICENCES = 30;
		public static final long TIME_DOWNLOAD_CATALOGS = 30;
		public static final long TIME_SALE_CHECK = 30;
		public static final long TIME_SALE_REQUEST = 58;
		public static final long TIME_QUERY_STORE_BALANCE_DAY = 30;
		public static final long TIME_QUERY_MY_SALE_DETAIL = 30;		
		public static final long TIME_CHANGE_PASSWORD = 30;
		
		/**
		 * Colours as 24-bit RGB values with no alpha byte.
		 */
		public static final int COLOR_WHITE = 0xFFFFFF;
		public static final int BACKBROUND_COLOR_GRAY = 0x999999;
		
		public static final String VERIFICAR = "Verificar";
		public static final String TITLE_PUNTO_VENTA = "Punto de Venta";
		/**
		 * Each constant's ordinal matches a row of TablaServiciosWeb; for example, TPH has ordinal
		 * 2, and row 2 ends with "TPH".
		 */
		public static enum WEB_SERVICE_URL{DEVELOPMENT, CENCEL, TPH, MAGNA};
		public static enum StatusTAE{SALE_REQUEST, SALE_CHECK};
		
		
		/**
		 * Mutable strings. ERR_INTERNET_CONNECTION and RESPUESTA_INVALIDA hold the same text, so
		 * any match on one also matches the other.
		 */
		public static String ERR_UPDATE_APP = "java.net.malformedurlexception";
		public static String ERR_INTERNET_CONNECTION = "En espera de repuesta";
		public static String ERR_TIME_OUT_SESSION = "servicio no inicializado";
		public static String ERR_TIME_OUT_SESSION_1 = "no conectado";
		public static String RESPUESTA_INVALIDA = "En espera de repuesta";
		
		/**
		 * One row per environment with five columns. Columns 0, 1 and 3 are service addresses,
		 * column 2 holds the same value in every row, and column 4 is the environment name.
		 */
		public final static String[][] TablaServiciosWeb = {
			{"http://wsdev.vendor-one.example:8080/WSAPP/app?wsdl", 						"http://core-b.vendor-one.example:8080/APPWSFrontEnd/app?wsdl",      "http://webservices/",         "http://coredev.vendor-one.example:8080/APPWSFrontEnd/catalogs?wsdl",               "DEV"},
			{"http://ws-b.vendor-one.example:8080/WSAPP/app?wsdl",      		   		"http://core-b.vendor-one.example:8080/APPWSFrontEnd/app?wsdl",      "http://webservices/",         "http://coredev.vendor-one.example:8080/APPWSFrontEnd/catalogs?wsdl",               "CENCEL"},
			{"http://ws-c.vendor-one.example:8080/WSAPP/app?wsdl",         		   		"http://core-c.vendor-one.example:8080/APPWSFrontEnd/app?wsdl",         "http://webservices/",         "http://coredev.vendor-one.example:8080/APPWSFrontEnd/catalogs?wsdl",               "TPH"},
			{"http://ws.vendor-two.example:8080/WSAPP/app?wsdl",                        "http://core.vendor-two.example:8080/APPWSFrontEnd/app?wsdl",         "http://webservices/",         "http://coredev.vendor-one.example:8080/APPWSFrontEnd/catalogs?wsdl",               "MAGNA"}
		};
		
		//Codigos de Telcel
		public final static String[][] TablaCodigosTELCEL = { 
			{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "99", "90" },
			{"Venta Exitosa", "Telefono No Valido", "Destino No Disponible", "Monto No Valido", "Telefono No Susceptible de Abono", "Sin Saldo", "Mantenimiento TELCEL en Curso", "Rechazo Por Tabla de Transacciones llena", "Rechazo por Time-Out", "Autorizador No Disponible", "Error de Conexi\ufffdn", "TimeOut", "Saldo Insuficiente/TAE-PROCESS"}
		};
		
		/**
		 * Scans row 0 of the code table for pCode and returns the text at the same index in row 1.
		 * For example, "05" is found at index 5 and "90" at the last index. An unknown code
		 * returns an empty string, and a null pCode throws because equals is called on it.
		 */
		public static String getDescriptionTablaCodigosTELCEL(String pCode) {
			  
			 String desc = "";	 
			 // look up the code in the first row and return the matching description
			 for(int j = 0;j < TablaCodigosTELCEL[0].length; j++)
				{
				 if (pCode.equals(TablaCodigosTELCEL[0][j]))
				 {  
					desc = TablaCodigosTELCEL[1][j];
					break;
				 }
				}
			 
			 return desc;			
		}
		
		//Catalogo de Paquetes Internet
		
		public final static String[][] TablaProductosInternet = { 
				{"10", "Internet Bajo"},
				{"11", "Internet Medio"},
				{"12", "Internet Alto"},
				{"13", "Amigo B"},
				{"13", "BlackBerry"},
				{"14", "Otros paquetes"},
		};		
}
