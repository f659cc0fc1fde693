/*
 * Loads the module list from the config.xml asset on a background thread and passes it to the
 * application. start() runs an AsyncTask whose onPreExecute calls the listener's onStart on the UI
 * thread. Its doInBackground opens the asset through the application context and runs parse(),
 * which turns each "module" element into a Module. onPostExecute then hands a non-empty list to
 * the application before calling onFinished. The list also stays in a field that
 * getModuleConfigList returns.
 */
package com.ralrorix.framework.config;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrorix.framework.greendroid.GDApplication;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.RalroRixApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigParser {

    private final static String TAG = ConfigParser.class.getSimpleName();
    
    public interface ConfigParserListener {
        public void onStart();
        public void onFinished();
    }

    /**
     * Null until the background step has parsed a stream, and stays null when no asset stream
     * could be opened.
     */
    private List<Object> mModuleConfigList;
    private ConfigParserListener mListener;
    
    private Context mContext;
    /**
     * Set on the background thread and closed there once parsed.
     */
    private InputStream mLocalInputStream;
    
    /**
     * The listener may be null, in which case both callbacks are skipped; no Context is taken
     * here, so the task resolves one itself.
     */
    public ConfigParser(ConfigParserListener listener){
        mListener = listener;
        LogUtil.log(TAG, "ConfigParser");
    }

    /**
     * Only meaningful after onFinished has fired, since the list is filled on the background
     * thread.
     */
    public List<Object> getModuleConfigList() {
        return mModuleConfigList;
    }

    /**
     * Each call builds a new task; the single empty-string argument is ignored by doInBackground.
     */
    public void start(){
        ParserAsyncTask parserAsyncTask = new ParserAsyncTask();
        parserAsyncTask.execute(new String[]{""});
    }
    
    class ParserAsyncTask extends AsyncTask<String, String, Integer> {
        public ParserAsyncTask(){
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if (mContext == null) {
                    // The Context is resolved lazily on the background thread and kept for later
                    // runs.
                    mContext = GDApplication.getContext();
                }
                if (mContext != null) {
                    mLocalInputStream = mContext.getAssets().open(Config.MODULE_CONFIG_FILE_NAME);
                }
                // With no Context the stream stays null and parse returns null, so onPostExecute
                // hands nothing over.
                mModuleConfigList = parse(mLocalInputStream);
                if (mLocalInputStream != null) {
                    // Closed only after parse has consumed it; if opening the asset throws, the
                    // list keeps its previous value.
                    mLocalInputStream.close();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The result is always null and onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // An empty list, as from a file without module elements or a parse failure before the
            // first one, is not passed on, so a list set earlier in the application stays.
            if (mModuleConfigList != null && mModuleConfigList.size() > 0) {
                RalroRixApplication.getContext().setModuleConfigList(mModuleConfigList);
            }
            // The listener is notified after the list is handed to the application, so onFinished
            // can read it from there.
            if (mListener != null) {
                mListener.onFinished();
            }
        }
    }

    /**
     * Returns null for null input, otherwise a list. Any exception is caught, and the modules
     * added before the failure are kept, so a malformed file yields an empty list.
     */
    private List<Object> parse(InputStream input) {
        if (input == null) {
            return null;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        ArrayList<Object> moduleArrayList = new ArrayList<Object>();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(input);
            Element docEle = dom.getDocumentElement();
            // Matches "module" elements at any depth, in document order.
            NodeList nl = docEle.getElementsByTagName(Module.MODULE);
            int length = nl.getLength();
            for (int i = 0; i < length; i++) {
                Node item = nl.item(i);
                // Only direct children are checked, by case-insensitive name, so <Name> also sets
                // the name. Whitespace text nodes and other tags are skipped, and a repeated tag
                // overwrites the earlier value.
                NodeList child = item.getChildNodes();
                int childLength = child.getLength();
                Module module = new Module();
                for (int j = 0; j < childLength; j++) {
                    Node firstChild = child.item(j);
                    String nodeName = firstChild.getNodeName();
                    if (nodeName.equalsIgnoreCase(Module.NAME)) {
                        // An empty element such as <name/> gives an empty string.
                        String name = firstChild.getTextContent();
                        module.setName(name);
                    } else if (nodeName.equalsIgnoreCase(Module.ENABLE)) {
                        String enable = firstChild.getTextContent();
                        module.setEnable(enable);
                    } else if (nodeName.equalsIgnoreCase(Module.DESCRIPTION)) {
                        String description = firstChild.getTextContent();
                        module.setDescription(description);
                    }
                }
                // A module with none of the three children is still added, with all fields null.
                moduleArrayList.add(module);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleArrayList;
    }
}
