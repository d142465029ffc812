/*
 * Keeps the URLs, client id, separator, character set and secret used by the download code behind
 * an integer gate fixed at construction. For example, new ApiConfig(0).getSeparator() yields "Z",
 * while new ApiConfig(1).getSeparator() yields "-".
 */
package app.download;

public class ApiConfig {

    int state = -1;

    private String charset   = "!#$%&()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ^_`abcdefghijklmnopqrstuvwxyz{|}~";
    private String secret    = "SECRET_PLACEHOLDER";
    private String baseUrl   = System.getProperty("backend.url", "https://backend.example");

    private String downloadUrlTemplate = "https://mp3d.jamendo.com/download/track/ZZZZZ/mp32";

    private String clientId = "AGCHJ";
    /**
     * This is built once at field initialisation, so clientId must stay declared above this line;
     * moved below it, clientId would still be null here. The URL ends with an empty offset
     * parameter.
     */
    private String apiUrl    = "https://api.jamendo.com/v3.0/tracks?client_id="+clientId+"&include=lyrics&limit=20&offset=";
    private String separator = "-";
    private String placeholder = "Z";


    public ApiConfig(int state) {
         this.state=state;
    }

    // Each getter returns the placeholder unless state is positive.
    public String getSeparator(){
        return state>0 ? separator : placeholder;
    }

    public String getClientId(){
        return state>0 ? clientId : placeholder;
    }

    public String getBaseUrl(){
        return state>0 ? baseUrl : placeholder;
    }

    public String getCharset(){
        return state>0 ? charset : placeholder;
    }

    public String getSecret(){
        return state>0 ? secret : placeholder;
    }
}
