/*
 * Shared string literals for expenses. The top-level fields hold lowercase keys, and the nested
 * Type, SubType and TransportType classes group the value strings for each category. The fields
 * are public, static and non-final, so they are not compile-time constants, and an assignment
 * anywhere would change them for every reader.
 */
package com.melvovio.boost.helpers.request.util;

public class ExpenseContstants {

    public static String GUID = "guid";
    public static String TYPE = "type";
    public static String SUBTYPE = "subtype";
    public static String AMOUNT = "amount";
    public static String TAX = "tax";
    public static String MILEAGE = "mileage";
    public static String PAYMENT_WITH_COMPANY_CARD = "paymentwithcompanycard";
    public static String DESCRIPTION = "description";
    public static String DATE = "date";
    /**
     * The constant name differs from its value: EXPENSE_ID holds "id".
     */
    public static String EXPENSE_ID = "id";
    public static String TASK_ID = "taskid";
    public static String IMAGE = "image";
    public static String EXPENSEPICTURE_GUID = "expensepictureguid";
    public static String TIMESTAMP_CREATED = "timestampcreated";
    public static String TRANSPORT_TYPE = "transporttype";
    /**
     * ACCOUNT_NUMBER holds the key "companycard", not a number.
     */
    public static String ACCOUNT_NUMBER = "companycard";
    public static String NAME = "name";
    public static String TRAVEL_TIME = "traveltime";

    /**
     * The values mix languages and spellings, and callers compare them character for character, so
     * they must not be translated or reformatted.
     */
    public static class Type {
        public static String TRAVEL = "Vervoer";
        public static String KOST_UND_LOGIS = "Kost und logis";
        public static String PARKING = "Parking";
        public static String PARKINGTOLL = "Parkeer-/tolkosten";
        public static String PROMOMATERIAL = "Promomaterial";
        public static String OTHER = "Overige onkosten";
        public static String KILOMETER = "Kilometer";
        public static String VERSANDKOSTEN = "Versandkosten";
        public static String SAMPLES = "Proefproduct";
        public static String PUBLIC_TRANSPORT = "Public transport";
    }

    public static class SubType{
        public static String HALBTAX = "Halbtax";
        public static String GA = "GA";
        public static String FAHRGEMEINSHAFT = "Fahrgemeinschaft";
        public static String EINZELN = "Einzeln";
        public static String ESSEN = "Essen";
        public static String UBERNACHTUNG = "Übernachtung";
        public static String TAXE = "Taxe";
        public static String VOLLPREIS = "Vollpreis";
        public static String PAKET = "Paket/Einschreiben";
        public static String BRIEF = "Brief";
    }

    public static class TransportType{
        public static String CAR = "Auto";
        public static String OWN_CAR = "Eigen auto";
        public static String PUBLIC_TRANSPORTATION = "Openbaar vervoer";
    }
}
