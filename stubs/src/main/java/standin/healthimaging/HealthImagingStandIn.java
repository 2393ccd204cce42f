package standin.healthimaging;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

/**
 * Stand-in for AWS HealthImaging (and the STS GetSessionToken call of the plugin's auth), a program
 * (below) that the tests start too. It answers SearchImageSets (paged by nextToken),
 * GetImageSetMetadata (gzip JSON), GetImageFrame, GetDICOMInstance, GetSessionToken and the QIDO-RS
 * study search for one data store, from the DICOM files of a folder (read at start): each series is
 * one image set (updated when its newest file was), each frame of the pixel data one image frame
 * (its bytes as the file holds them, in the file's transfer syntax). Requests signed with a key
 * other than ACCESS_KEY or one that GetSessionToken gave are refused (403).
 * The SDK puts "runtime-" before the endpoint host, so this server is the SDK's HTTP proxy too
 * (http.proxyHost/http.proxyPort): it serves absolute request URIs as well.
 *
 * Run after mvn package (port 0 takes a free one):
 * java -Dloader.main=standin.healthimaging.HealthImagingStandIn -cp target/backend-1.0.0-SNAPSHOT.jar
 *     org.springframework.boot.loader.launch.PropertiesLauncher <port> <datastore id> <folder>
 */
public final class HealthImagingStandIn implements AutoCloseable {
    public static final String ACCESS_KEY = "AKIDSTANDIN";
    public static final String SECRET_KEY = "standin-secret";

    record Frame(String id, Integer min, Integer max, byte[] pixels) {}

    record Instance(Attributes attrs, String transferSyntax, List<Frame> frames, byte[] file, Instant modified) {
        String get(int tag) {
            return attrs.getString(tag, "");
        }
    }

    /** One image set: one series of one study, as HealthImaging stores a DICOM import. */
    record ImageSet(String id, List<Instance> instances) {
        String get(int tag) {
            return instances.get(0).get(tag);
        }

        Instant updatedAt() {
            return instances.stream().map(Instance::modified).max(Comparator.naturalOrder()).orElseThrow();
        }
    }

    private static final Pattern KEY_ID = Pattern.compile("Credential=([^/]+)/");
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final String datastoreId;
    private final List<ImageSet> imageSets = new ArrayList<>();
    public final Set<String> acceptedKeys = ConcurrentHashMap.newKeySet();
    final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    volatile int pageSize = 2;

    public HealthImagingStandIn(int port, String datastoreId, Path folder) throws IOException {
        this.datastoreId = datastoreId;
        acceptedKeys.add(ACCESS_KEY);
        Map<String, List<Instance>> series = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                try {
                    Instance instance = read(file);
                    if (!instance.get(Tag.SeriesInstanceUID).isEmpty()) {
                        series.computeIfAbsent(instance.get(Tag.StudyInstanceUID) + "/" + instance.get(Tag.SeriesInstanceUID),
                                k -> new ArrayList<>()).add(instance);
                    }
                } catch (IOException | RuntimeException notDicom) {
                    System.out.println("left out " + file + ": " + notDicom);
                }
            }
        }
        series.forEach((key, instances) -> imageSets.add(new ImageSet(hex(key), instances)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        HealthImagingStandIn standIn = new HealthImagingStandIn(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("HealthImaging stand-in listening on " + standIn.url() + ", data store " + args[1] + ": "
                + standIn.imageSets.size() + " image sets; access key " + ACCESS_KEY + ", secret " + SECRET_KEY);
    }

    /** An id of 32 hex digits, as HealthImaging gives, made from the name. */
    private static String hex(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static Instance read(Path path) throws IOException {
        try (DicomInputStream in = new DicomInputStream(path.toFile())) {
            Attributes attrs = in.readDataset();
            int count = attrs.getInt(Tag.NumberOfFrames, 1);
            List<byte[]> pixels = new ArrayList<>();
            if (attrs.getValue(Tag.PixelData) instanceof Fragments fragments) {
                // after the offset table: one fragment per frame, or all of them for a single frame
                List<byte[]> items = fragments.stream().skip(1).map(f -> (byte[]) f).toList();
                pixels.addAll(items.size() == count ? items : List.of(concat(items)));
            } else if (attrs.getBytes(Tag.PixelData) != null) {
                byte[] all = attrs.getBytes(Tag.PixelData);
                for (int i = 0, size = all.length / count; i < count; i++) {
                    pixels.add(Arrays.copyOfRange(all, i * size, (i + 1) * size));
                }
            }
            String sop = attrs.getString(Tag.SOPInstanceUID);
            boolean nativePixels = !(attrs.getValue(Tag.PixelData) instanceof Fragments);
            List<Frame> frames = new ArrayList<>();
            for (int i = 0; i < pixels.size(); i++) {
                int[] range = nativePixels ? range(pixels.get(i), attrs.getInt(Tag.BitsAllocated, 16), attrs.getInt(Tag.PixelRepresentation, 0) == 1) : null;
                frames.add(new Frame(hex(sop + "/" + i), range == null ? null : range[0], range == null ? null : range[1], pixels.get(i)));
            }
            return new Instance(attrs, in.getTransferSyntax(), frames, Files.readAllBytes(path), Files.getLastModifiedTime(path).toInstant());
        }
    }

    private static byte[] concat(List<byte[]> items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        items.forEach(out::writeBytes);
        return out.toByteArray();
    }

    /** The smallest and largest stored value of a frame of 8 or 16 bits (little endian); null for other sizes. */
    private static int[] range(byte[] pixels, int bits, boolean signed) {
        if (bits != 8 && bits != 16) {
            return null;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i + bits / 8 <= pixels.length; i += bits / 8) {
            int value = bits == 8 ? (signed ? pixels[i] : pixels[i] & 0xFF)
                    : (signed ? (short) ((pixels[i] & 0xFF) | pixels[i + 1] << 8) : (pixels[i] & 0xFF) | (pixels[i + 1] & 0xFF) << 8);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return new int[] {min, max};
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the AWS SDK of this JVM at the stand-in with a key it knows. The SDK puts "runtime-"
     * before the HealthImaging host: a name, not an address, so the proxy setting (the stand-in)
     * takes those requests; loopback addresses go direct.
     */
    public void pointAwsSdkHere() {
        System.setProperty("aws.accessKeyId", ACCESS_KEY);
        System.setProperty("aws.secretAccessKey", SECRET_KEY);
        System.setProperty("aws.endpointUrlMedicalImaging", url().replace("127.0.0.1", "localhost"));
        System.setProperty("aws.endpointUrlSts", url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public int calls(String operation) {
        return calls.getOrDefault(operation, new AtomicInteger()).get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher key = KEY_ID.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            if (!key.find() || !acceptedKeys.contains(key.group(1))) {
                boolean sts = path.equals("/");
                send(exchange, 403, sts ? "text/xml" : "application/json", "UnrecognizedClientException", (sts
                        ? "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidClientTokenId</Code><Message>The security token included in the request is invalid.</Message></Error></ErrorResponse>"
                        : "{\"message\":\"The security token included in the request is invalid.\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] parts = path.split("/");
            if (path.equals("/")) {
                count("GetSessionToken");
                sessionToken(exchange);
            } else if (path.endsWith("/studies")) {
                count("QidoStudies");
                send(exchange, 200, "application/dicom+json", null, mapper.writeValueAsBytes(qido(params(query))));
            } else if (parts.length == 4 && parts[3].equals("searchImageSets")) {
                count("SearchImageSets");
                search(exchange, parts[2], params(query), mapper.readTree(body));
            } else if (parts.length == 6 && parts[5].equals("getImageSetMetadata")) {
                count("GetImageSetMetadata");
                ImageSet set = find(exchange, parts[2], parts[4]);
                if (set != null) {
                    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
                    try (OutputStream out = new GZIPOutputStream(gzip)) {
                        mapper.writeValue(out, metadata(set));
                    }
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                    send(exchange, 200, "application/json", null, gzip.toByteArray());
                }
            } else if (parts.length == 6 && parts[5].equals("getImageFrame")) {
                count("GetImageFrame");
                ImageSet set = find(exchange, parts[2], parts[4]);
                String frameId = mapper.readTree(body).path("imageFrameId").asText();
                if (set != null) {
                    byte[] pixels = set.instances().stream().flatMap(i -> i.frames().stream())
                            .filter(f -> f.id().equals(frameId)).map(Frame::pixels).findFirst().orElse(null);
                    if (pixels == null) {
                        notFound(exchange, "Image frame not found");
                    } else {
                        send(exchange, 200, "application/octet-stream", null, pixels);
                    }
                }
            } else if (parts.length == 9 && parts[7].equals("instances")) {
                count("GetDICOMInstance");
                dicomInstance(exchange, parts[2], parts[4], parts[6], parts[8]);
            } else {
                notFound(exchange, "Unknown operation " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", "InternalServerException", ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void count(String operation) {
        calls.computeIfAbsent(operation, k -> new AtomicInteger()).incrementAndGet();
    }

    private void sessionToken(HttpExchange exchange) throws IOException {
        String keyId = "ASIA" + System.nanoTime();
        acceptedKeys.add(keyId);
        String xml = "<GetSessionTokenResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><GetSessionTokenResult><Credentials>"
                + "<SessionToken>token-" + keyId + "</SessionToken><SecretAccessKey>session-secret</SecretAccessKey>"
                + "<Expiration>" + Instant.now().plusSeconds(3600) + "</Expiration><AccessKeyId>" + keyId + "</AccessKeyId>"
                + "</Credentials></GetSessionTokenResult><ResponseMetadata><RequestId>1</RequestId></ResponseMetadata></GetSessionTokenResponse>";
        send(exchange, 200, "text/xml", null, xml.getBytes(StandardCharsets.UTF_8));
    }

    private List<ImageSet> inStore(String datastoreId) {
        return datastoreId.equals(this.datastoreId) ? imageSets : List.of();
    }

    private ImageSet find(HttpExchange exchange, String datastoreId, String imageSetId) throws IOException {
        ImageSet set = inStore(datastoreId).stream().filter(s -> s.id().equals(imageSetId)).findFirst().orElse(null);
        if (set == null) {
            notFound(exchange, "Image set not found");
        }
        return set;
    }

    /** DICOMweb WADO-RS of one instance: the file as single-part application/dicom. */
    private void dicomInstance(HttpExchange exchange, String datastoreId, String studyUid, String seriesUid, String sopUid) throws IOException {
        Instance held = inStore(datastoreId).stream().filter(s -> s.get(Tag.StudyInstanceUID).equals(studyUid) && s.get(Tag.SeriesInstanceUID).equals(seriesUid))
                .flatMap(s -> s.instances().stream()).filter(i -> i.get(Tag.SOPInstanceUID).equals(sopUid)).findFirst().orElse(null);
        if (held == null) {
            notFound(exchange, "Instance not found");
        } else {
            send(exchange, 200, "application/dicom", null, held.file());
        }
    }

    private void search(HttpExchange exchange, String datastoreId, Map<String, String> params, JsonNode request) throws IOException {
        List<ImageSet> store = inStore(datastoreId);
        if (store.isEmpty()) {
            notFound(exchange, "Datastore not found");
            return;
        }
        List<ImageSet> matches = store.stream().filter(s -> matches(s, request.path("filters"))).toList();
        int from = Integer.parseInt(params.getOrDefault("nextToken", "0"));
        int to = Math.min(matches.size(), from + Math.min(pageSize, Integer.parseInt(params.getOrDefault("maxResults", "50"))));
        ObjectNode response = mapper.createObjectNode();
        ArrayNode summaries = response.putArray("imageSetsMetadataSummaries");
        for (ImageSet set : matches.subList(from, to)) {
            ObjectNode summary = summaries.addObject().put("imageSetId", set.id()).put("version", 1)
                    .put("createdAt", set.updatedAt().getEpochSecond()).put("updatedAt", set.updatedAt().getEpochSecond());
            summary.putObject("DICOMTags").put("DICOMPatientId", set.get(Tag.PatientID)).put("DICOMPatientName", set.get(Tag.PatientName))
                    .put("DICOMStudyInstanceUID", set.get(Tag.StudyInstanceUID)).put("DICOMStudyDate", set.get(Tag.StudyDate))
                    .put("DICOMStudyTime", set.get(Tag.StudyTime)).put("DICOMAccessionNumber", set.get(Tag.AccessionNumber))
                    .put("DICOMStudyId", set.get(Tag.StudyID)).put("DICOMStudyDescription", set.get(Tag.StudyDescription))
                    .put("DICOMSeriesInstanceUID", set.get(Tag.SeriesInstanceUID)).put("DICOMSeriesModality", set.get(Tag.Modality))
                    .put("DICOMSeriesNumber", set.instances().get(0).attrs().getInt(Tag.SeriesNumber, 0));
        }
        if (to < matches.size()) {
            response.put("nextToken", Integer.toString(to));
        }
        send(exchange, 200, "application/json", null, mapper.writeValueAsBytes(response));
    }

    private static boolean matches(ImageSet set, JsonNode filters) {
        for (JsonNode filter : filters) {
            JsonNode first = filter.path("values").path(0);
            if ("BETWEEN".equals(filter.path("operator").asText()) && first.has("DICOMStudyDateAndTime")) {
                String from = first.path("DICOMStudyDateAndTime").path("DICOMStudyDate").asText();
                String to = filter.path("values").path(1).path("DICOMStudyDateAndTime").path("DICOMStudyDate").asText();
                if (set.get(Tag.StudyDate).compareTo(from) < 0 || set.get(Tag.StudyDate).compareTo(to) > 0) {
                    return false;
                }
            } else {
                Map.Entry<String, JsonNode> value = first.fields().next();
                String actual = switch (value.getKey()) {
                    case "DICOMPatientId" -> set.get(Tag.PatientID);
                    case "DICOMAccessionNumber" -> set.get(Tag.AccessionNumber);
                    case "DICOMStudyId" -> set.get(Tag.StudyID);
                    case "DICOMStudyInstanceUID" -> set.get(Tag.StudyInstanceUID);
                    case "DICOMSeriesInstanceUID" -> set.get(Tag.SeriesInstanceUID);
                    default -> throw new IllegalArgumentException("Unsupported filter " + value.getKey());
                };
                if (!value.getValue().asText().equals(actual)) {
                    return false;
                }
            }
        }
        return true;
    }

    private Map<String, Object> metadata(ImageSet set) {
        Map<String, Object> instances = new LinkedHashMap<>();
        for (Instance instance : set.instances()) {
            List<Map<String, Object>> frames = new ArrayList<>();
            for (Frame frame : instance.frames()) {
                CRC32 crc = new CRC32();
                crc.update(frame.pixels());
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("ID", frame.id());
                json.put("MinPixelValue", frame.min());
                json.put("MaxPixelValue", frame.max());
                json.put("FrameSizeInBytes", frame.pixels().length);
                json.put("PixelDataChecksumFromBaseToFullResolution", List.of(Map.of("Width", instance.attrs().getInt(Tag.Columns, 0),
                        "Height", instance.attrs().getInt(Tag.Rows, 0), "Checksum", crc.getValue())));
                frames.add(json);
            }
            instances.put(instance.get(Tag.SOPInstanceUID), Map.of(
                    "DICOM", Map.of("SOPInstanceUID", instance.get(Tag.SOPInstanceUID), "SOPClassUID", instance.get(Tag.SOPClassUID),
                            "InstanceNumber", instance.get(Tag.InstanceNumber), "NumberOfFrames", Integer.toString(frames.size()),
                            "Rows", instance.attrs().getInt(Tag.Rows, 0), "Columns", instance.attrs().getInt(Tag.Columns, 0),
                            "BitsAllocated", instance.attrs().getInt(Tag.BitsAllocated, 0)),
                    "StoredTransferSyntaxUID", instance.transferSyntax(), "ImageFrames", frames));
        }
        return Map.of("SchemaVersion", "1.1", "DatastoreID", datastoreId, "ImageSetID", set.id(),
                "Patient", Map.of("DICOM", Map.of("PatientName", set.get(Tag.PatientName), "PatientID", set.get(Tag.PatientID),
                        "PatientSex", set.get(Tag.PatientSex))),
                "Study", Map.of(
                        "DICOM", Map.of("StudyInstanceUID", set.get(Tag.StudyInstanceUID), "StudyDate", set.get(Tag.StudyDate),
                                "StudyTime", set.get(Tag.StudyTime), "AccessionNumber", set.get(Tag.AccessionNumber), "StudyID", set.get(Tag.StudyID)),
                        "Series", Map.of(set.get(Tag.SeriesInstanceUID), Map.of(
                                "DICOM", Map.of("SeriesInstanceUID", set.get(Tag.SeriesInstanceUID), "SeriesNumber", set.get(Tag.SeriesNumber),
                                        "Modality", set.get(Tag.Modality), "SeriesDescription", set.get(Tag.SeriesDescription)),
                                "Instances", instances))));
    }

    /** QIDO-RS study search: one DICOM JSON object per study, filtered by the hex-tag parameters. */
    private List<Map<String, Object>> qido(Map<String, String> params) {
        Map<String, List<ImageSet>> studies = new LinkedHashMap<>();
        imageSets.forEach(s -> studies.computeIfAbsent(s.get(Tag.StudyInstanceUID), k -> new ArrayList<>()).add(s));
        List<Map<String, Object>> result = new ArrayList<>();
        for (List<ImageSet> sets : studies.values()) {
            ImageSet s = sets.get(0);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("0020000D", element("UI", s.get(Tag.StudyInstanceUID)));
            json.put("00080020", element("DA", s.get(Tag.StudyDate)));
            json.put("00080030", element("TM", s.get(Tag.StudyTime)));
            json.put("00080050", element("SH", s.get(Tag.AccessionNumber)));
            json.put("00100010", element("PN", Map.of("Alphabetic", s.get(Tag.PatientName))));
            json.put("00100020", element("LO", s.get(Tag.PatientID)));
            json.put("00080061", element("CS", sets.stream().map(set -> set.get(Tag.Modality)).distinct().toArray()));
            json.put("00201206", element("IS", sets.size()));
            json.put("00201208", element("IS", sets.stream().mapToInt(i -> i.instances().size()).sum()));
            boolean keep = params.entrySet().stream().filter(p -> p.getKey().matches("[0-9A-F]{8}")).allMatch(p -> {
                Object value = ((List<?>) ((Map<?, ?>) json.getOrDefault(p.getKey(), Map.of("Value", List.of(""))))
                        .get("Value")).get(0);
                String actual = value instanceof Map<?, ?> name ? String.valueOf(name.get("Alphabetic")) : String.valueOf(value);
                String wanted = p.getValue();
                if (p.getKey().equals("00080020") && wanted.contains("-")) {
                    String[] range = wanted.split("-", -1);
                    return actual.compareTo(range[0]) >= 0 && (range[1].isEmpty() || actual.compareTo(range[1]) <= 0);
                }
                return actual.matches(Pattern.quote(wanted).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
            });
            if (keep) {
                result.add(json);
            }
        }
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "1000"));
        return result.subList(Math.min(offset, result.size()), Math.min(result.size(), offset + limit));
    }

    private static Map<String, Object> element(String vr, Object value) {
        return Map.of("vr", vr, "Value", value instanceof Object[] values ? List.of(values) : List.of(value));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private void notFound(HttpExchange exchange, String message) throws IOException {
        send(exchange, 404, "application/json", "ResourceNotFoundException", ("{\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String errorType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        if (errorType != null) {
            exchange.getResponseHeaders().add("x-amzn-ErrorType", errorType);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
