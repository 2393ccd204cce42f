package com.ellerel.pacs.gateway.plugin.aws.healthimaging;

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
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for AWS HealthImaging (and the STS GetSessionToken call of the plugin's auth), started by
 * the tests on a free loopback port. It answers SearchImageSets (paged by nextToken),
 * GetImageSetMetadata (gzip JSON), GetImageFrame, GetDICOMInstance, GetSessionToken and the QIDO-RS
 * study search, from the image sets (and the instances' DICOM files) a test gives it. Requests signed with a key it does not know are refused (403).
 * The SDK puts "runtime-" before the endpoint host, so the tests use this server as the SDK's HTTP
 * proxy too (http.proxyHost/http.proxyPort): it serves absolute request URIs as well.
 */
final class HealthImagingStandIn implements AutoCloseable {
    static final String ACCESS_KEY = "AKIDSTANDIN";
    static final String SECRET_KEY = "standin-secret";

    record Frame(String id, int min, int max, byte[] pixels) {}

    record Instance(String sopInstanceUid, String instanceNumber, int rows, int columns, List<Frame> frames) {}

    /** One image set: one series of one study, as HealthImaging stores a DICOM import. */
    record ImageSet(String datastoreId, String id, int version, Instant updatedAt, String patientId, String patientName,
                    String studyUid, String studyDate, String accession, String seriesUid, String seriesNumber,
                    String modality, List<Instance> instances) {}

    private static final Pattern KEY_ID = Pattern.compile("Credential=([^/]+)/");
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final List<ImageSet> imageSets = new ArrayList<>();
    final Set<String> acceptedKeys = ConcurrentHashMap.newKeySet();
    final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    /** The DICOM files of the instances, by SOP instance UID, for GetDICOMInstance. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    volatile int pageSize = 2;

    HealthImagingStandIn() throws IOException {
        acceptedKeys.add(ACCESS_KEY);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Points the AWS SDK of this JVM at the stand-in with a key it knows. The SDK puts "runtime-"
     * before the HealthImaging host: a name, not an address, so the proxy setting (the stand-in)
     * takes those requests; loopback addresses go direct.
     */
    void pointAwsSdkHere() {
        System.setProperty("aws.accessKeyId", ACCESS_KEY);
        System.setProperty("aws.secretAccessKey", SECRET_KEY);
        System.setProperty("aws.endpointUrlMedicalImaging", "http://localhost:" + port());
        System.setProperty("aws.endpointUrlSts", url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
    }

    synchronized void add(ImageSet imageSet) {
        imageSets.add(imageSet);
    }

    int calls(String operation) {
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

    private synchronized List<ImageSet> inStore(String datastoreId) {
        return imageSets.stream().filter(s -> s.datastoreId().equals(datastoreId)).toList();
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
        boolean held = inStore(datastoreId).stream().anyMatch(s -> s.studyUid().equals(studyUid) && s.seriesUid().equals(seriesUid)
                && s.instances().stream().anyMatch(i -> i.sopInstanceUid().equals(sopUid)));
        byte[] file = files.get(sopUid);
        if (!held || file == null) {
            notFound(exchange, "Instance not found");
        } else {
            send(exchange, 200, "application/dicom", null, file);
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
            ObjectNode summary = summaries.addObject().put("imageSetId", set.id()).put("version", set.version())
                    .put("createdAt", set.updatedAt().getEpochSecond()).put("updatedAt", set.updatedAt().getEpochSecond());
            summary.putObject("DICOMTags").put("DICOMPatientId", set.patientId()).put("DICOMPatientName", set.patientName())
                    .put("DICOMStudyInstanceUID", set.studyUid()).put("DICOMStudyDate", set.studyDate()).put("DICOMStudyTime", "101500")
                    .put("DICOMAccessionNumber", set.accession()).put("DICOMStudyId", "S-" + set.accession())
                    .put("DICOMStudyDescription", "Study of " + set.patientName()).put("DICOMSeriesInstanceUID", set.seriesUid())
                    .put("DICOMSeriesModality", set.modality()).put("DICOMSeriesNumber", Integer.parseInt(set.seriesNumber()));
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
                if (set.studyDate().compareTo(from) < 0 || set.studyDate().compareTo(to) > 0) {
                    return false;
                }
            } else {
                Map.Entry<String, JsonNode> value = first.fields().next();
                String actual = switch (value.getKey()) {
                    case "DICOMPatientId" -> set.patientId();
                    case "DICOMAccessionNumber" -> set.accession();
                    case "DICOMStudyId" -> "S-" + set.accession();
                    case "DICOMStudyInstanceUID" -> set.studyUid();
                    case "DICOMSeriesInstanceUID" -> set.seriesUid();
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
                frames.add(Map.of("ID", frame.id(), "MinPixelValue", frame.min(), "MaxPixelValue", frame.max(),
                        "FrameSizeInBytes", frame.pixels().length, "PixelDataChecksumFromBaseToFullResolution",
                        List.of(Map.of("Width", instance.columns(), "Height", instance.rows(), "Checksum", crc.getValue()))));
            }
            instances.put(instance.sopInstanceUid(), Map.of(
                    "DICOM", Map.of("SOPInstanceUID", instance.sopInstanceUid(), "SOPClassUID", "1.2.840.10008.5.1.4.1.1.2",
                            "InstanceNumber", instance.instanceNumber(), "NumberOfFrames", Integer.toString(frames.size()),
                            "Rows", instance.rows(), "Columns", instance.columns(), "BitsAllocated", 16),
                    "StoredTransferSyntaxUID", "1.2.840.10008.1.2.4.202", "ImageFrames", frames));
        }
        return Map.of("SchemaVersion", "1.1", "DatastoreID", set.datastoreId(), "ImageSetID", set.id(),
                "Patient", Map.of("DICOM", Map.of("PatientName", set.patientName(), "PatientID", set.patientId(), "PatientSex", "O")),
                "Study", Map.of(
                        "DICOM", Map.of("StudyInstanceUID", set.studyUid(), "StudyDate", set.studyDate(), "StudyTime", "101500",
                                "AccessionNumber", set.accession(), "StudyID", "S-" + set.accession()),
                        "Series", Map.of(set.seriesUid(), Map.of(
                                "DICOM", Map.of("SeriesInstanceUID", set.seriesUid(), "SeriesNumber", set.seriesNumber(),
                                        "Modality", set.modality(), "SeriesDescription", set.modality() + " series"),
                                "Instances", instances))));
    }

    /** QIDO-RS study search: one DICOM JSON object per study, filtered by the hex-tag parameters. */
    private synchronized List<Map<String, Object>> qido(Map<String, String> params) {
        Map<String, List<ImageSet>> studies = new LinkedHashMap<>();
        imageSets.forEach(s -> studies.computeIfAbsent(s.studyUid(), k -> new ArrayList<>()).add(s));
        List<Map<String, Object>> result = new ArrayList<>();
        for (List<ImageSet> sets : studies.values()) {
            ImageSet s = sets.get(0);
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("0020000D", element("UI", s.studyUid()));
            json.put("00080020", element("DA", s.studyDate()));
            json.put("00080030", element("TM", "101500"));
            json.put("00080050", element("SH", s.accession()));
            json.put("00100010", element("PN", Map.of("Alphabetic", s.patientName())));
            json.put("00100020", element("LO", s.patientId()));
            json.put("00080061", element("CS", sets.stream().map(ImageSet::modality).distinct().toArray()));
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
