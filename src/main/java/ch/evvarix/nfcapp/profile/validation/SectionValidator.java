/*
 * Validates a Section by creating a fresh state object on each call. That object collects
 * violations and appends the section's title to each message. Its one rule forbids display
 * parameters with a health-status getter inside a section that defines its own visibility.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Section;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class SectionValidator implements ConstraintValidator<ValidSection, Section> {

    @Override
    public void initialize(ValidSection constraintAnnotation) {
    }

    @Override
    public boolean isValid(Section value, ConstraintValidatorContext context) {
        context.disableDefaultConstraintViolation();
        // A new state on each call keeps the valid flag from carrying over between sections.
        return new SectionValidationState(context, value).validate();
    }


    private static class SectionValidationState {
        private boolean valid = true;
        private final ConstraintValidatorContext context;
        private final Section section;

        public SectionValidationState(ConstraintValidatorContext context, Section section) {
            this.context = context;
            this.section = section;
        }

        private void addSectionViolation(String messageWithPlaceholders, Object... params) {
            valid = false;
            String details = (String.format(messageWithPlaceholders, params));
            // Uses the English title when one exists, otherwise the section's toString, for
            // example "... (in section 'Pump')".
            String messageWithSection = String.format("%s (in section '%s')", details, section.getTitle() != null ? section.getTitle().getEn() : section);
            context.buildConstraintViolationWithTemplate(messageWithSection).addConstraintViolation();
        }

        private void checkVisibilityRules() {
            // Sections without an isVisible definition pass this rule without checking their
            // parameters.
            if (section.getIsVisible() == null) {
                return;
            }
            // Reports each offending parameter separately instead of stopping at the first.
            for (DisplayParameter displayParameter : section.getParameters()) {
                if (displayParameter.getGetHealthStatus() != null) {
                    addSectionViolation("section with isVisible definition must not contain display parameter '%s' with getHealthStatus", displayParameter.getName());
                }
            }
        }

        public boolean validate() {
            checkVisibilityRules();
            return valid;
        }
    }
}
