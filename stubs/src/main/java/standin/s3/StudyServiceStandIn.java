package standin.s3;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.S3Object;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

/**
 * Stand-in for the study and upload services in front of an S3 bucket (the AmazonS3 storage's
 * studyStructureServiceUrl, studiesServiceUrl and uploadServiceBaseUrl). At start it reads every
 * DICOM object of the bucket from the S3 server (credentials from the AWS SDK's default chain,
 * e.g. -Daws.accessKeyId=S3RVER -Daws.secretAccessKey=S3RVER for s3rver) and answers from that index:
 * GET /{default|telepaxx}/studies?study=&patientId=&studyDate=&modality=&accession=&urls={s3|http}
 * with the first matching study in the plugin's two structure formats (404 when none matches),
 * GET /link?fileName= with a presigned PUT into the bucket's "incoming" folder and
 * POST /validateAndArchive that indexes the uploaded object; both upload calls need an
 * Authorization header (401 without).
 *
 * Run after mvn package (port 0 takes a free one):
 * java -Dloader.main=standin.s3.StudyServiceStandIn -cp target/backend-1.0.0-SNAPSHOT.jar
 *     org.springframework.boot.loader.launch.PropertiesLauncher <port> <S3 endpoint> <bucket>
 */
public final class StudyServiceStandIn implements AutoCloseable {
    record Instance(String bucket, String key, Attributes attrs, String transferSyntax) {
        String get(int tag) {
            return attrs.getString(tag, "");
        }
    }

    public record Request(String method, String path, Map<String, String> query, Map<String, String> headers) {
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String bucket;
    private final S3Client client;
    private final S3Presigner presigner;
    private final HttpServer server;
    private final List<Instance> instances = new CopyOnWriteArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final String url;

    public StudyServiceStandIn(int port, URI endpoint, String bucket) throws IOException {
        this.bucket = bucket;
        client = S3Client.builder().endpointOverride(endpoint).region(Region.US_EAST_1)
                .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build()).build();
        presigner = S3Presigner.builder().endpointOverride(endpoint).region(Region.US_EAST_1)
                .serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build()).build();
        for (S3Object object : client.listObjectsV2Paginator(b -> b.bucket(bucket)).contents()) {
            index(bucket, object.key());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StudyServiceStandIn service = new StudyServiceStandIn(Integer.parseInt(args[0]), URI.create(args[1]), args[2]);
        System.out.println("study service stand-in listening on " + service.url + ", " + service.instances.size() + " DICOM objects of " + args[2]);
    }

    /** Reads the object from the bucket and adds it to the index (objects that are not DICOM are left out). */
    public void index(String bucket, String key) {
        byte[] bytes = client.getObjectAsBytes(b -> b.bucket(bucket).key(key)).asByteArray();
        try (DicomInputStream in = new DicomInputStream(new ByteArrayInputStream(bytes))) {
            Attributes attrs = in.readDataset();
            if (attrs.containsValue(Tag.StudyInstanceUID)) {
                instances.add(new Instance(bucket, key, attrs, in.getTransferSyntax()));
            }
        } catch (IOException | RuntimeException notDicom) {
            System.out.println("left out " + bucket + "/" + key + ": " + notDicom);
        }
    }

    public long calls(String path) {
        return requests.stream().filter(r -> r.path().equals(path)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), path, query, headers));
            if (path.startsWith("/link") || path.startsWith("/validateAndArchive")) {
                if (!headers.containsKey("Authorization")) {
                    reply(exchange, 401, Map.of("error", "no token"));
                } else if (path.startsWith("/link")) {
                    String key = "incoming/" + query.get("fileName");
                    String presigned = presigner.presignPutObject(p -> p.signatureDuration(Duration.ofMinutes(5))
                            .putObjectRequest(o -> o.bucket(bucket).key(key))).url().toString();
                    reply(exchange, 200, Map.of("bucketName", bucket, "objectKey", key, "presignedUrl", presigned));
                } else {
                    Map<?, ?> body = MAPPER.readValue(exchange.getRequestBody(), Map.class);
                    try {
                        index((String) body.get("bucketName"), (String) body.get("objectKey"));
                        reply(exchange, 200, Map.of());
                    } catch (NoSuchKeyException e) {
                        reply(exchange, 404, Map.of("error", "no such object"));
                    }
                }
                return;
            }
            Map<String, List<Instance>> studies = instances.stream()
                    .filter(i -> matches(i, query))
                    .sorted(Comparator.comparing((Instance i) -> i.get(Tag.StudyInstanceUID)))
                    .collect(Collectors.groupingBy(i -> i.get(Tag.StudyInstanceUID), LinkedHashMap::new, Collectors.toList()));
            if (studies.isEmpty()) {
                reply(exchange, 404, Map.of("error", "no study"));
                return;
            }
            // a study matches by any of its instances; its structure lists all of them
            String study = studies.keySet().iterator().next();
            List<Instance> all = instances.stream().filter(i -> i.get(Tag.StudyInstanceUID).equals(study)).toList();
            boolean s3Urls = "s3".equals(query.get("urls"));
            reply(exchange, 200, path.startsWith("/telepaxx") ? telepaxx(all, s3Urls) : standard(all, s3Urls));
        } catch (RuntimeException e) {
            reply(exchange, 500, Map.of("error", String.valueOf(e)));
        }
    }

    private static boolean matches(Instance i, Map<String, String> query) {
        String date = query.getOrDefault("studyDate", "");
        String[] range = date.split("-", -1);
        String studyDate = i.get(Tag.StudyDate);
        return matches(query.get("study"), i.get(Tag.StudyInstanceUID))
                && matches(query.get("patientId"), i.get(Tag.PatientID))
                && matches(query.get("modality"), i.get(Tag.Modality))
                && matches(query.get("accession"), i.get(Tag.AccessionNumber))
                && (date.isEmpty() || (range.length == 1 ? date.equals(studyDate)
                        : (range[0].isEmpty() || range[0].compareTo(studyDate) <= 0) && (range[1].isEmpty() || range[1].compareTo(studyDate) >= 0)));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private String dicomUrl(Instance i, boolean s3Urls) {
        return s3Urls ? "s3://" + i.bucket() + "/" + i.key()
                : presigner.presignGetObject(p -> p.signatureDuration(Duration.ofMinutes(5))
                        .getObjectRequest(o -> o.bucket(i.bucket()).key(i.key()))).url().toString();
    }

    private Map<String, Object> standard(List<Instance> all, boolean s3Urls) {
        Instance first = all.get(0);
        Map<String, Object> study = new LinkedHashMap<>();
        study.put("instanceUid", first.get(Tag.StudyInstanceUID));
        study.put("studyDate", first.get(Tag.StudyDate));
        study.put("studyTime", first.get(Tag.StudyTime));
        study.put("studyId", first.get(Tag.StudyID));
        study.put("studyDescription", first.get(Tag.StudyDescription));
        study.put("accessionNumber", first.get(Tag.AccessionNumber));
        study.put("modalitiesInStudy", all.stream().map(i -> i.get(Tag.Modality)).distinct().sorted().collect(Collectors.joining("\\")));
        study.put("patientId", first.get(Tag.PatientID));
        study.put("patientName", first.get(Tag.PatientName));
        study.put("patientBirthDate", first.get(Tag.PatientBirthDate));
        study.put("sops", all.stream().map(i -> {
            Map<String, Object> sop = new LinkedHashMap<>();
            sop.put("seriesInstanceUid", i.get(Tag.SeriesInstanceUID));
            sop.put("seriesDescription", i.get(Tag.SeriesDescription));
            sop.put("modality", i.get(Tag.Modality));
            sop.put("seriesNumber", i.attrs().getInt(Tag.SeriesNumber, 0));
            sop.put("sop", i.get(Tag.SOPInstanceUID));
            sop.put("sopClassUid", i.get(Tag.SOPClassUID));
            sop.put("transferSyntaxUid", i.transferSyntax());
            sop.put("instanceNumber", i.attrs().getInt(Tag.InstanceNumber, 0));
            sop.put("frameCount", i.attrs().getInt(Tag.NumberOfFrames, 1));
            sop.put("dicomUrl", dicomUrl(i, s3Urls));
            return sop;
        }).toList());
        return study;
    }

    private Map<String, Object> telepaxx(List<Instance> all, boolean s3Urls) {
        Instance first = all.get(0);
        Map<String, Object> study = new LinkedHashMap<>();
        study.put("instanceUid", first.get(Tag.StudyInstanceUID));
        study.put("dateTime", LocalDateTime.parse(first.get(Tag.StudyDate) + first.get(Tag.StudyTime).substring(0, 6),
                DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toInstant(ZoneOffset.UTC).toString());
        study.put("description", first.get(Tag.StudyDescription));
        study.put("accessionNumber", first.get(Tag.AccessionNumber));
        study.put("studyId", first.get(Tag.StudyID));
        study.put("modalitiesInStudy", all.stream().map(i -> i.get(Tag.Modality)).distinct().sorted().toList());
        List<Object> series = new ArrayList<>();
        all.stream().collect(Collectors.groupingBy(i -> i.get(Tag.SeriesInstanceUID), LinkedHashMap::new, Collectors.toList()))
                .forEach((uid, images) -> series.add(Map.of("instanceUid", uid, "modality", images.get(0).get(Tag.Modality),
                        "description", images.get(0).get(Tag.SeriesDescription), "number", images.get(0).attrs().getInt(Tag.SeriesNumber, 0),
                        "images", images.stream().map(i -> Map.of("instanceUid", i.get(Tag.SOPInstanceUID), "filename", dicomUrl(i, s3Urls),
                                "classUid", i.get(Tag.SOPClassUID), "sequenceNumber", i.attrs().getInt(Tag.InstanceNumber, 0),
                                "numberOfFrames", i.attrs().getInt(Tag.NumberOfFrames, 1), "transferSyntax", i.transferSyntax(),
                                "bearerTokenNeeded", false)).toList())));
        study.put("series", series);
        Map<String, Object> patient = new LinkedHashMap<>();
        patient.put("fullName", first.get(Tag.PatientName));
        patient.put("patientId", first.get(Tag.PatientID));
        patient.put("birthdate", first.get(Tag.PatientBirthDate));
        patient.put("study", study);
        return Map.of("patient", patient);
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    @Override
    public void close() {
        server.stop(0);
        client.close();
        presigner.close();
    }
}
