package io.wellanor.wellanorSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Message payload kept as a plain map so it can be parcelled with writeMap and readMap. The typed
 * getters below only read from it.
 */
public class WellaNorMessageData extends HashMap<String, Object> {

    /**
     * Checks if the associated map has all attachment-specific parameters.
     *
     * @return <code>true</code> if the associated map has all attachment-specific parameters, otherwise <code>false</code>
     */
    private boolean hasAttachmentData() {
        // All five keys must be present with exactly these types. size must be a Double, so a size
        // stored as an Integer or Long makes getAttachment return null.
        return (get(WellaNorMessage.ATTACHMENT_PROPERTY_ID) instanceof String) &&
                (get(WellaNorMessage.ATTACHMENT_PROPERTY_CONTENT_TYPE) instanceof String) &&
                (get(WellaNorMessage.ATTACHMENT_PROPERTY_THUMBNAIL) instanceof String) &&
                (get(WellaNorMessage.ATTACHMENT_PROPERTY_FILENAME) instanceof String) &&
                (get(WellaNorMessage.ATTACHMENT_PROPERTY_SIZE) instanceof Double);
    }

    /**
     * Checks if the associated map has all location-specific parameters.
     *
     * @return <code>true</code> if the associated map has all location-specific parameters, otherwise <code>false</code>
     */
    private boolean hasLocationData() {
        // location must be a nested map holding Double latitude and longitude. A missing key or
        // any other number type yields false.
        if (!(get(WellaNorMessage.LOCATION) instanceof Map<?, ?>)) {
            return false;
        }
        // Keys of the nested map are assumed to be strings, and the cast is unchecked.
        Map<String, Object> location = (Map<String, Object>) get(WellaNorMessage.LOCATION);

        return location != null && (location.get(WellaNorMessage.LOCATION_PROPERTY_LATITUDE) instanceof Double) && location.get(WellaNorMessage.LOCATION_PROPERTY_LONGITUDE) instanceof Double;
    }

    /**
     * Checks if the associated map has all text-specific parameters.
     *
     * @return <code>true</code> if the associated map has all text-specific parameters, otherwise <code>false</code>
     */
    private boolean hasTextData() {
        return (get(WellaNorMessage.PROPERTY_TEXT) instanceof String);
    }

    /**
     * Gets the attachment part object from the associated map.
     *
     * @return the attachment part object or <code>null</code> if not present
     */
    public WellaNorMessage.Attachment getAttachment() {
        WellaNorMessage.Attachment result;

        // An Attachment is built only after hasAttachmentData has checked every type, so the casts
        // below cannot fail.
        if (hasAttachmentData()) {
            result = new WellaNorMessage.Attachment();
            result.id = (String) get(WellaNorMessage.ATTACHMENT_PROPERTY_ID);
            result.filename = (String) get(WellaNorMessage.ATTACHMENT_PROPERTY_FILENAME);
            result.contentType = (String) get(WellaNorMessage.ATTACHMENT_PROPERTY_CONTENT_TYPE);
            result.thumbnailUrl = (String) get(WellaNorMessage.ATTACHMENT_PROPERTY_THUMBNAIL);
            result.size = (Double) get(WellaNorMessage.ATTACHMENT_PROPERTY_SIZE);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Gets the location part object from the associated map.
     *
     * @return the location part object or <code>null</code> if not present
     */
    public WellaNorMessage.Location getLocation() {
        if (hasLocationData()) {
            Map<String, Object> location = (Map<String, Object>) get(WellaNorMessage.LOCATION);

            WellaNorMessage.Location result = null;
            if (location != null) {
                result = new WellaNorMessage.Location();
                result.latitude = (Double) location.get(WellaNorMessage.LOCATION_PROPERTY_LATITUDE);
                result.longitude = (Double) location.get(WellaNorMessage.LOCATION_PROPERTY_LONGITUDE);
            }

            return result;
        }
        return null;
    }

    /**
     * Gets the text message from the associated map.
     *
     * @return the text message or <code>null</code> if not found
     */
    public String getText() {
        // A text value that is not a String is treated as absent.
        return hasTextData() ? (String) get(WellaNorMessage.PROPERTY_TEXT) : null;
    }
}
