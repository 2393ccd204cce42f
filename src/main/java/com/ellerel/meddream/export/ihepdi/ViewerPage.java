/*
 * Builds a standalone XHTML image viewer page: generate turns a list of exported image paths into
 * a JavaScript array of arrays and puts it into a fixed page template. A single image becomes a
 * one-element array, and frame files become one array per parent directory. The page shows image
 * navigation for every entry and frame navigation only for entries with more than one element.
 * Each entry is loaded as a URL relative to the page's own location.
 */
package com.ellerel.meddream.export.ihepdi;

import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Holds no state, so each call to generate builds a complete page from its argument alone.
 */
public class ViewerPage {
    /**
     * The single %s inside the images array must stay the only format specifier, so a literal
     * percent sign added to the CSS or script must be written as %% or formatted() will not
     * produce this page. The script sits in CDATA because comparisons such as imageIndex <
     * images.length would otherwise break XML parsing. updateImage runs once on load and after
     * every navigation step, and changing image resets frameIndex to 0. The Content button goes
     * three directories up to content.html.
     */
    private static final String PAGE_TEMPLATE = """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.1//EN" "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd">
            <html xmlns="http://www.w3.org/1999/xhtml">
                <head>
                    <title>Image viewer</title>
                    <style type="text/css">
                        * {
                            margin: 0;
                            padding: 0;
                            box-sizing: border-box;
                        }

                        body {
                            width: 500px;
                            margin: 0 auto;
                        }

                        #image-viewer {
                            text-align: center;
                            margin-top: 30px;
                        }

                        #image-viewer img {
                            height: auto;
                        }

                        .image-nav {
                            display: flex;
                            align-items: center;
                            gap: 10px;
                            margin-top: 20px;
                            margin-bottom: 20px;
                        }

                        #frame-nav {
                            display: flex;
                            align-items: center;
                            gap: 10px;
                            margin-top: 20px;
                            margin-bottom: 20px;
                        }

                        .image-nav p {
                            text-align: center;
                            flex-basis: 320px;
                        }

                        #frame-nav p {
                            text-align: center;
                            flex-basis: 140px;
                        }

                        .button {
                            padding: 10px 10px;
                            background-color: #007bff;
                            color: white;
                            border: none;
                            cursor: pointer;
                            flex-basis: 80px;
                        }

                        .content {
                            width: 80px;
                        }

                        .button:disabled {
                            background-color: #cccccc;
                            cursor: not-allowed;
                        }
                    </style>
                </head>
                <body>
                    <div id="image-viewer">
                        <button class="button content" onclick="backToContent()">
                            Content
                        </button>

                        <div class="image-nav">
                            <button id="prev" class="button" onclick="prevImage()">
                                Previous
                            </button>
                            <p id="image-info"></p>
                            <button id="next" class="button" onclick="nextImage()">
                                Next
                            </button>
                        </div>

                        <div id="frame-nav">
                            <button id="first-frame" class="button" onclick="firstFrame()">
                                First
                            </button>
                            <button id="prev-frame" class="button" onclick="prevFrame()">
                                Previous
                            </button>
                            <p id="frame-info"></p>
                            <button id="next-frame" class="button" onclick="nextFrame()">
                                Next
                            </button>
                            <button id="last-frame" class="button" onclick="lastFrame()">
                                Last
                            </button>
                        </div>

                        <img id="image" src="" alt="Image Viewer" />
                    </div>

                    <script type="text/javascript">
                        //<![CDATA[
                        const images = [%s];

                        let imageIndex = 0;
                        let frameIndex = 0;

                        function updateImage() {
                            document.getElementById("image").src =
                                images[imageIndex][frameIndex];

                            document.getElementById("prev").disabled = imageIndex === 0;
                            document.getElementById("next").disabled =
                                imageIndex === images.length - 1;

                            if (images[imageIndex].length > 1) {
                                document.getElementById("frame-nav").style.display = "flex";
                            } else {
                                document.getElementById("frame-nav").style.display = "none";
                            }

                            document.getElementById("first-frame").disabled =
                                frameIndex === 0;
                            document.getElementById("prev-frame").disabled =
                                frameIndex === 0;
                            document.getElementById("next-frame").disabled =
                                frameIndex === images[imageIndex].length - 1;
                            document.getElementById("last-frame").disabled =
                                frameIndex === images[imageIndex].length - 1;

                            document.getElementById("image-info").innerText =
                                getImageInfo();
                            document.getElementById("frame-info").innerText =
                                getFrameInfo();
                        }

                        function prevImage() {
                            if (imageIndex > 0) {
                                imageIndex--;
                                frameIndex = 0;
                                updateImage();
                            }
                        }

                        function firstFrame() {
                            if (frameIndex > 0) {
                                frameIndex = 0;
                                updateImage();
                            }
                        }

                        function prevFrame() {
                            if (frameIndex > 0) {
                                frameIndex--;
                                updateImage();
                            }
                        }

                        function nextImage() {
                            if (imageIndex < images.length - 1) {
                                imageIndex++;
                                frameIndex = 0;
                                updateImage();
                            }
                        }

                        function nextFrame() {
                            if (frameIndex < images[imageIndex].length - 1) {
                                frameIndex++;
                                updateImage();
                            }
                        }

                        function lastFrame() {
                            if (frameIndex < images[imageIndex].length - 1) {
                                frameIndex = images[imageIndex].length - 1;
                                updateImage();
                            }
                        }

                        function backToContent() {
                            location.href = "../../../content.html";
                        }

                        function getImageInfo() {
                            return `Image ${imageIndex + 1} of ${images.length}`;
                        }

                        function getFrameInfo() {
                            if (images[imageIndex].length > 1) {
                                return `Frame ${frameIndex + 1} of ${
                                    images[imageIndex].length
                                }`;
                            }
                            return "";
                        }

                        updateImage();
                        //]]>
                    </script>
                </body>
            </html>
            """;

    /**
     * Private, so the class is used only through its static method.
     */
    private ViewerPage() {
    }

    /**
     * Each path becomes a quoted string: a file name containing frame keeps its parent directory,
     * other files keep only their name, and backslashes become slashes. Frame strings are keyed by
     * the text before the first slash, which still includes the opening quote, and the TreeMap
     * orders the keys. Each group is sorted as text. Example: a/x/img0.jpg, a/s1/frame2.jpg and
     * a/s1/frame1.jpg give ["img0.jpg"],["s1/frame1.jpg","s1/frame2.jpg"]. A frame path needs at
     * least two name elements, or subpath throws IllegalArgumentException.
     */
    public static String generate(List<Path> imagePaths) {
        // Frame files keep their parent directory and are grouped by it into one array per image
        String images = imagePaths.stream()
                .map(path -> path.getFileName().toString().contains("frame") ?
                        "\"" + path.subpath(path.getNameCount() - 2, path.getNameCount()) + "\"" :
                        "\"" + path.subpath(path.getNameCount() - 1, path.getNameCount()) + "\"")
                .map(pathString -> pathString.replace("\\", "/"))
                .collect(Collectors.groupingBy(i -> i.contains("frame") ?
                                i.substring(0, i.indexOf("/")) : i,
                        TreeMap::new, Collectors.toList()))
                .values()
                .stream()
                .map(i -> i.stream()
                        .sorted()
                        .collect(Collectors.joining(",", "[", "]")))
                .collect(Collectors.joining(","));

        // The joined groups land between the template's brackets, and an empty list gives an empty
        // outer array.
        return PAGE_TEMPLATE.formatted(images);
    }
}
