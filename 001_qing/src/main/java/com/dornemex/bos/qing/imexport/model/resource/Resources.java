/*
 * Moves the shared resources of a package between memory, the Resources element inside the
 * package's Meta XML, and zip entries. toXml writes the attached lists as a single element, and
 * exportFile copies each resource's stored file into the zip. On import, fromXml rebuilds the
 * lists from that element by appending to whatever they already hold. The id sets are separate
 * from the lists: hasContent, toXml and exportFile read only the lists.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModelDecoder;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shared resources a package carries beside its objects: maps, image library pictures, publish
 * thumbnails, macros and the database connections of SQL macros. An export first gathers their
 * ids, then the resources themselves are attached and written as the Resources element and files.
 */
public class Resources {

    /**
     * LinkedHashSet keeps ids in the order they were first added and drops repeats, so a map
     * referenced twice is gathered only once.
     */
    private Set<String> mapIds = new LinkedHashSet<String>();
    private Set<String> pictureFileNames = new LinkedHashSet<String>();
    private Set<String> thumbnailImagePaths = new LinkedHashSet<String>();
    private Set<String> lappImagePaths = new LinkedHashSet<String>();
    private Set<String> macroUids = new LinkedHashSet<String>();

    /**
     * toXml and exportFile read these lists, and fromXml appends to them, so a setter that
     * replaces a list changes what is later written.
     */
    private List<QingMap> qingMaps = new ArrayList<QingMap>();
    private List<Picture> pictures = new ArrayList<Picture>();
    private List<Thumbnail> cardThumbnails = new ArrayList<Thumbnail>();
    private List<Thumbnail> lappThumbnails = new ArrayList<Thumbnail>();
    private List<ExportMacro> macros = new ArrayList<ExportMacro>();
    private List<ExportDBConnInfo> dbConnInfos = new ArrayList<ExportDBConnInfo>();

    /**
     * Returns the live set, so callers add ids through it directly.
     */
    public Set<String> getMapIds() {
        return mapIds;
    }

    public Set<String> getPictureFileNames() {
        return pictureFileNames;
    }

    public Set<String> getThumbnailImagePaths() {
        return thumbnailImagePaths;
    }

    public Set<String> getLappImagePaths() {
        return lappImagePaths;
    }

    public Set<String> getMacroUids() {
        return macroUids;
    }

    public List<QingMap> getQingMaps() {
        return qingMaps;
    }

    /**
     * Stores the given list itself, not a copy, so later changes made by the caller show up here.
     */
    public void setQingMaps(List<QingMap> qingMaps) {
        this.qingMaps = qingMaps;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(List<Picture> pictures) {
        this.pictures = pictures;
    }

    public List<Thumbnail> getCardThumbnails() {
        return cardThumbnails;
    }

    public void setCardThumbnails(List<Thumbnail> cardThumbnails) {
        this.cardThumbnails = cardThumbnails;
    }

    public List<Thumbnail> getLappThumbnails() {
        return lappThumbnails;
    }

    public void setLappThumbnails(List<Thumbnail> lappThumbnails) {
        this.lappThumbnails = lappThumbnails;
    }

    public List<ExportMacro> getMacros() {
        return macros;
    }

    public void setMacros(List<ExportMacro> macros) {
        this.macros = macros;
    }

    public List<ExportDBConnInfo> getDbConnInfos() {
        return dbConnInfos;
    }

    public void setDbConnInfos(List<ExportDBConnInfo> dbConnInfos) {
        this.dbConnInfos = dbConnInfos;
    }

    /**
     * Looks only at the attached lists; ids gathered in the sets but not yet resolved into records
     * do not count. For example, one uid in macroUids with an empty macros list gives false.
     */
    public boolean hasContent() {
        return !qingMaps.isEmpty() || !pictures.isEmpty() || !cardThumbnails.isEmpty() || !lappThumbnails.isEmpty()
                || !macros.isEmpty() || !dbConnInfos.isEmpty();
    }

    /**
     * Maps, pictures and thumbnails as elements; macros and connections as JSON in CDATA.
     */
    public IXmlElement toXml() {
        IXmlElement resourcesElement = XmlUtil.createNode("Resources");
        IXmlElement mapsElement = XmlUtil.createNode("Maps");
        for (QingMap qingMap : qingMaps) {
            IXmlElement mapElement = XmlUtil.createNode("Map");
            // Pairs of attribute name and value. The loop below skips null values, so an absent
            // field leaves no attribute; for example, a map without a background image gets no
            // backgroundImageFile.
            String[][] attributes = { { "id", qingMap.getId() }, { "categoryName", qingMap.getCategoryName() },
                    { "desc", qingMap.getDesc() }, { "name", qingMap.getName() }, { "version", qingMap.getVersion() },
                    { "nameSpace", qingMap.getNameSpace() }, { "modelFile", qingMap.getModelFileName() },
                    { "svgFile", qingMap.getSvgFileName() }, { "configFile", qingMap.getConfigFileName() },
                    { "thumbnailFile", qingMap.getThumbnailFileName() },
                    { "backgroundImageFile", qingMap.getBackgroundImageFileName() } };
            for (String[] attribute : attributes) {
                if (attribute[1] != null) {
                    mapElement.setAttribute(attribute[0], attribute[1]);
                }
            }
            mapsElement.addChild(mapElement);
        }
        // The Maps, Pictures and both thumbnail groups are added even when empty. fromXml calls
        // getChild on these names and uses the result directly, so the two methods must stay in
        // step.
        resourcesElement.addChild(mapsElement);
        IXmlElement picturesElement = XmlUtil.createNode("Pictures");
        for (Picture picture : pictures) {
            IXmlElement pictureElement = XmlUtil.createNode("Picture");
            pictureElement.setAttribute("id", picture.getId());
            pictureElement.setAttribute("categoryName", picture.getCategoryName());
            pictureElement.setAttribute("imageName", picture.getImageName());
            pictureElement.setAttribute("nameSpace", picture.getNameSpace());
            picturesElement.addChild(pictureElement);
        }
        resourcesElement.addChild(picturesElement);
        resourcesElement.addChild(thumbnailsToXml("CardThumbnails", cardThumbnails));
        resourcesElement.addChild(thumbnailsToXml("LappThumbnails", lappThumbnails));
        IXmlElement macrosElement = XmlUtil.createNode("Macros");
        // Macros and connection infos are written as JSON text inside CDATA, so their fields need
        // no attribute mapping. fromXml decodes the same text back into arrays.
        XmlUtil.addCdata(macrosElement, JsonUtil.encodeToString(macros));
        resourcesElement.addChild(macrosElement);
        IXmlElement dbConnInfosElement = XmlUtil.createNode("DBConnInfos");
        XmlUtil.addCdata(dbConnInfosElement, JsonUtil.encodeToString(dbConnInfos));
        resourcesElement.addChild(dbConnInfosElement);
        return resourcesElement;
    }

    /**
     * Only the id is written for a thumbnail; its file goes into the zip in exportFile.
     */
    private static IXmlElement thumbnailsToXml(String name, List<Thumbnail> thumbnails) {
        IXmlElement thumbnailsElement = XmlUtil.createNode(name);
        for (Thumbnail thumbnail : thumbnails) {
            IXmlElement thumbnailElement = XmlUtil.createNode("Thumbnail");
            thumbnailElement.setAttribute("id", thumbnail.getId());
            thumbnailsElement.addChild(thumbnailElement);
        }
        return thumbnailsElement;
    }

    /**
     * Reads the Resources child of the package's Meta element; a package without one has none.
     */
    public void fromXml(IXmlElement metaElement, String type, String version) {
        // A missing Resources child returns early and leaves every list as it was.
        IXmlElement resourcesElement = metaElement.getChild("Resources");
        if (resourcesElement == null) {
            return;
        }
        // The Maps and Pictures children are read without a null check, which relies on an element
        // written by toXml, since toXml always adds them.
        for (IXmlElement mapElement : resourcesElement.getChild("Maps").searchChildren("Map")) {
            QingMap qingMap = new QingMap();
            qingMap.setId(mapElement.getAttribute("id"));
            qingMap.setCategoryName(mapElement.getAttribute("categoryName"));
            qingMap.setDesc(mapElement.getAttribute("desc"));
            qingMap.setName(mapElement.getAttribute("name"));
            qingMap.setVersion(mapElement.getAttribute("version"));
            qingMap.setNameSpace(mapElement.getAttribute("nameSpace"));
            // The file names go to the setters inherited from QingMapFileVO, under the same
            // attribute names toXml uses.
            qingMap.setModelFileName(mapElement.getAttribute("modelFile"));
            qingMap.setSvgFileName(mapElement.getAttribute("svgFile"));
            qingMap.setConfigFileName(mapElement.getAttribute("configFile"));
            qingMap.setThumbnailFileName(mapElement.getAttribute("thumbnailFile"));
            qingMap.setBackgroundImageFileName(mapElement.getAttribute("backgroundImageFile"));
            qingMaps.add(qingMap);
        }
        for (IXmlElement pictureElement : resourcesElement.getChild("Pictures").searchChildren("Picture")) {
            Picture picture = new Picture();
            picture.setId(pictureElement.getAttribute("id"));
            picture.setCategoryName(pictureElement.getAttribute("categoryName"));
            picture.setImageName(pictureElement.getAttribute("imageName"));
            picture.setNameSpace(pictureElement.getAttribute("nameSpace"));
            pictures.add(picture);
        }
        thumbnailsFromXml(resourcesElement.getChild("CardThumbnails"), cardThumbnails);
        thumbnailsFromXml(resourcesElement.getChild("LappThumbnails"), lappThumbnails);
        // The JSON from each CDATA child is decoded as an ExportMacro or ExportDBConnInfo array
        // and appended. The Macros and DBConnInfos children must both be present.
        macros.addAll(Arrays.asList(ImportedModelDecoder.decode(resourcesElement.getChild("Macros").getText(),
                ExportMacro[].class)));
        dbConnInfos.addAll(Arrays.asList(ImportedModelDecoder.decode(resourcesElement.getChild("DBConnInfos").getText(),
                ExportDBConnInfo[].class)));
    }

    /**
     * Appends one Thumbnail per child, carrying only its id.
     */
    private static void thumbnailsFromXml(IXmlElement thumbnailsElement, List<Thumbnail> thumbnails) {
        for (IXmlElement thumbnailElement : thumbnailsElement.searchChildren("Thumbnail")) {
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.setId(thumbnailElement.getAttribute("id"));
            thumbnails.add(thumbnail);
        }
    }

    /**
     * Writes the stored files: map/ (model, svg, config, thumbnail, background image of each map),
     * picture/ (each image as its id and extension) and thumbnail/ (card and lapp thumbnails).
     */
    public void exportFile(ZipOutputStream zos) throws IOException {
        for (QingMap qingMap : qingMaps) {
            // Each map's five files share the prefix MAP_FOLDER/id and differ only in the
            // extension constant appended to it.
            String mapPath = Constants.MAP_FOLDER + "/" + qingMap.getId();
            exportStoredFile(zos, QingPersistentFileType.MAP, qingMap.getModelFileName(), mapPath
                    + Constants.MAP_MODEL_FILE_NAME_EXTENSION);
            exportStoredFile(zos, QingPersistentFileType.MAP, qingMap.getSvgFileName(), mapPath
                    + Constants.MAP_SVG_FILE_NAME_EXTENSION);
            exportStoredFile(zos, QingPersistentFileType.MAP, qingMap.getConfigFileName(), mapPath
                    + Constants.MAP_CONFIG_FILE_NAME_EXTENSION);
            exportStoredFile(zos, QingPersistentFileType.MAP, qingMap.getThumbnailFileName(), mapPath
                    + Constants.MAP_THUMBNAIL_FILE_NAME_EXTENSION);
            exportStoredFile(zos, QingPersistentFileType.MAP, qingMap.getBackgroundImageFileName(), mapPath
                    + Constants.MAP_BACKGROUND_IMAGE_FILE_NAME_EXTENSION);
        }
        // Picture files are looked up by id and named by getFileNameInZip. For example, id a7 with
        // image name chart.v2.jpg uses the last dot and becomes a7.jpg under PICTURE_FOLDER, while
        // an image name without a dot gives a bare a7.
        for (Picture picture : pictures) {
            exportStoredFile(zos, QingPersistentFileType.IMAGE_LIBRARY, picture.getId(), Constants.PICTURE_FOLDER + "/"
                    + picture.getFileNameInZip());
        }
        // Card and lapp thumbnails share one folder and extension and differ only in the file
        // store they are read from.
        for (Thumbnail thumbnail : cardThumbnails) {
            exportStoredFile(zos, QingPersistentFileType.CARD_THUMBNAIL, thumbnail.getId(), Constants.THUMBNAIL_FOLDER + "/"
                    + thumbnail.getId() + Constants.THUMBNAIL_FILE_NAME_EXTENSION);
        }
        for (Thumbnail thumbnail : lappThumbnails) {
            exportStoredFile(zos, QingPersistentFileType.LAPP_THUMBNAIL, thumbnail.getId(), Constants.THUMBNAIL_FOLDER + "/"
                    + thumbnail.getId() + Constants.THUMBNAIL_FILE_NAME_EXTENSION);
        }
    }

    private static void exportStoredFile(ZipOutputStream zos, AbstractQingFileType fileType, String fileName, String entryName)
            throws IOException {
        IQingFileVisitor file = FileFactory.newFileVisitor(fileType, fileName);
        // A null visitor and a file absent from the store are both skipped without error, so a
        // package can lack entries that its Resources element lists.
        if (file == null || !file.exists()) {
            return;
        }
        InputStream in = file.getInputStream();
        try {
            // The entry is opened only once the file is known to exist, so no empty entry is
            // written. It is not closed here, because the next putNextEntry closes the current
            // entry.
            zos.putNextEntry(new ZipEntry(entryName));
            IOUtil.copy(in, zos);
            zos.flush();
        } finally {
            // The store's stream is closed even if copying fails, while the zip stream stays open
            // for the caller.
            CloseUtil.close(in);
        }
    }

    /**
     * The resources are read from the file store as they are, so no temporary file is left.
     */
    public void endCleanFiles() {
    }
}
