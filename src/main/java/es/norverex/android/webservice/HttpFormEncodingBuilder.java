/*
 * Wraps OkHttp's form builder and records each name and value pair, in insertion order, alongside
 * it. HttpRequest uses that copy to log the body fields after the body is built.
 */
package es.norverex.android.webservice;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

public class HttpFormEncodingBuilder {
    private List<HttFormParam> _content = new ArrayList<HttFormParam>();
    private com.squareup.okhttp.FormEncodingBuilder _formEncoder = new com.squareup.okhttp.FormEncodingBuilder();

    /**
     * Writes each pair to both stores so the logged list and the real body always hold the same
     * pairs; it returns this for chaining.
     */
    public HttpFormEncodingBuilder add(String name, String value) {
        _formEncoder.add(name, value);
        _content.add(new HttFormParam(name, value));
        return this;
    }

    public RequestBody build() {
        return _formEncoder.build();
    }

    public List<HttFormParam> getContent() {
        return _content;
    }
}
