package x1.Studio.Xml;

import android.util.Xml;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the camera's XML replies: <Function><Cmd/><Status/>[<Value/>][<String/>]</Function>,
 * the status list of GetAudioStatus and the file list.
 */
public class ParseXml {

	/**
	 * Value where the reply has one, else Status; -1 for a missing or unreadable reply.
	 */
	public int readStringXmlOut(String xml) {
		List<String[]> elements = elements(xml);
		String text = first(elements, "Value");
		if (text == null) {
			text = first(elements, "Status");
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The reply's String, or null.
	 */
	public String readStringXmlOutString(String xml) {
		return first(elements(xml), "String");
	}

	/**
	 * The Cmd/Status pairs of a status list, by command; empty when the reply is unreadable.
	 */
	public static Map<Integer, Integer> parse(String xml) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		List<String[]> elements = elements(xml);
		if (elements == null) {
			return map;
		}
		Integer cmd = null;
		for (String[] element : elements) {
			try {
				if ("Cmd".equals(element[0])) {
					cmd = Integer.valueOf(element[1]);
				} else if ("Status".equals(element[0]) && cmd != null) {
					map.put(cmd, Integer.valueOf(element[1]));
					cmd = null;
				}
			} catch (NumberFormatException e) {
				cmd = null;
			}
		}
		return map;
	}

	/**
	 * Sorts the file list into "videoList", "imageList" (JPG), "lockList" (the RO folder) and
	 * "videoViewList" (the PREVIEW folder); all four lists are always there.
	 */
	public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xml) {
		Map<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> lockList = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> videoViewList = new ArrayList<SDCardFileEntity>();
		map.put("videoList", videoList);
		map.put("imageList", imageList);
		map.put("lockList", lockList);
		map.put("videoViewList", videoViewList);
		List<String[]> elements = elements(xml);
		if (elements == null) {
			return map;
		}
		List<SDCardFileEntity> files = new ArrayList<SDCardFileEntity>();
		SDCardFileEntity entity = null;
		for (String[] element : elements) {
			if ("NAME".equals(element[0])) {
				entity = new SDCardFileEntity();
				entity.setName(element[1]);
				files.add(entity);
			} else if (entity == null) {
				continue;
			} else if ("FPATH".equals(element[0])) {
				entity.setPath(element[1]);
			} else if ("SIZE".equals(element[0])) {
				entity.setSize(element[1]);
			} else if ("TIMECODE".equals(element[0])) {
				entity.setTimecode(element[1]);
			} else if ("TIME".equals(element[0])) {
				entity.setTime(element[1]);
			}
		}
		for (SDCardFileEntity file : files) {
			String path = file.getPath() == null ? "" : file.getPath().toUpperCase();
			if (path.contains("\\PREVIEW\\")) {
				videoViewList.add(file);
			} else if (path.contains("\\RO\\")) {
				lockList.add(file);
			} else if (path.endsWith(".JPG")) {
				imageList.add(file);
			} else {
				videoList.add(file);
			}
		}
		return map;
	}

	private static String first(List<String[]> elements, String tag) {
		if (elements != null) {
			for (String[] element : elements) {
				if (tag.equals(element[0])) {
					return element[1];
				}
			}
		}
		return null;
	}

	/**
	 * Each element's name and text in document order; null when the reply is missing or not
	 * well-formed.
	 */
	private static List<String[]> elements(String xml) {
		if (xml == null) {
			return null;
		}
		List<String[]> elements = new ArrayList<String[]>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String tag = null;
			int open = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					open++;
				} else if (event == XmlPullParser.TEXT && tag != null) {
					elements.add(new String[] { tag, parser.getText().trim() });
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
					open--;
				}
			}
			if (open != 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		return elements;
	}
}
