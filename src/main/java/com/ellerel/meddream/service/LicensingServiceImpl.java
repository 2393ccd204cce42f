package com.ellerel.meddream.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.types.LicenseData;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.license.util.DateTimeUtils;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.model.property.LicenseProperties;

import jakarta.annotation.PreDestroy;

import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The program's license: a LicenseService built from the com.ellerel.license settings. It loads
 * the license file (a missing file becomes DEMO), then starts the instance lock and the runners.
 * A failed start is logged and the program goes on; validate then refuses connections.
 */
@Service
public class LicensingServiceImpl implements LicensingService {

    private static final Logger LOG = LoggerFactory.getLogger(LicensingServiceImpl.class);

    private final LicenseService licenseService;

    public LicensingServiceImpl(LicenseProperties licenseProperties) {
        this.licenseService = new LicenseService(licenseProperties);
        try {
            licenseService.start();
        } catch (LicenseException e) {
            LOG.error("License start failed: {}", e.getMessage());
        }
        LOG.info("License {}, modules: {}", isDemo() ? "DEMO" : "valid", getModuleNames());
    }

    private LicenseData getData() {
        return licenseService.getLicense().getData();
    }

    /**
     * The old info is what change listeners receive, so a flag changed when the old module list
     * and the current license disagree.
     */
    private boolean updated(LicenseInfoData licenseInfo, Modules module) {
        return licenseInfo.getModuleNameList().contains(module.getName()) != hasModule(module);
    }

    @Override
    public LicenseInfoData getLicense() {
        return licenseService.getInfo();
    }

    @Override
    public boolean isDemo() {
        return licenseService.isDemo();
    }

    @Override
    public boolean hasModule(Modules module) {
        return licenseService.hasModule(module);
    }

    @Override
    public boolean isVetLicense() {
        return hasModule(Modules.VET);
    }

    @Override
    public boolean isReBranded() {
        return getData().isRebranded();
    }

    @Override
    public boolean isUsedAsModule() {
        return getData().isUsedAsModule();
    }

    @Override
    public List<String> getModuleNames() {
        return licenseService.getModulesNames();
    }

    @Override
    public void setStatistic(long statistic) {
        licenseService.getStatisticRunner().setStatistic(statistic);
    }

    @Override
    public void activate(String s) {
        licenseService.activateLicense(s);
    }

    @Override
    public void validate(long statistic) {
        licenseService.checkConnectionCount(statistic);
    }

    @PreDestroy
    @Override
    public void cleanUp() {
        licenseService.close();
    }

    @Override
    public void addOnChange(Consumer<LicenseInfoData> licenseInformationDataConsumer) {
        licenseService.getChanges().addOnChangeUpdate(licenseInformationDataConsumer);
    }

    @Override
    public boolean updatedLite(LicenseInfoData licenseInfo) {
        return updated(licenseInfo, Modules.LITE);
    }

    @Override
    public boolean updatedVet(LicenseInfoData licenseInfo) {
        return updated(licenseInfo, Modules.VET);
    }

    @Override
    public boolean updatedEnterprise(LicenseInfoData licenseInfo) {
        return updated(licenseInfo, Modules.ENTERPRISE);
    }

    @Override
    public boolean updatedNonDiagnostic(LicenseInfoData licenseInfo) {
        return updated(licenseInfo, Modules.NON_DIAGNOSTIC);
    }

    @Override
    public boolean isLite() {
        return hasModule(Modules.LITE);
    }

    @Override
    public boolean isDental() {
        return hasModule(Modules.DENTAL);
    }

    @Override
    public boolean isEnterprise() {
        return hasModule(Modules.ENTERPRISE);
    }

    @Override
    public boolean isPremium() {
        return hasModule(Modules.PREMIUM);
    }

    @Override
    public boolean isNonDiagnostic() {
        return hasModule(Modules.NON_DIAGNOSTIC);
    }

    @Override
    public String getLicenseSerial() {
        return getData().getSerial();
    }

    /**
     * Days from today to the license's validTo date; 0 when there is none, as for DEMO.
     */
    @Override
    public long licenseExpireDays() {
        return DateTimeUtils.daysFromNow(getData().getValidTo());
    }
}
