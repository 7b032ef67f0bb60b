#!/usr/bin/env node
// Stand-in of the Cypress test runner, with no browser: `cypress run` reads cypress.json, takes every
// spec under its integrationFolder, checks that DIST_DIR (from --env) holds the unzipped page and
// writes a JUnit report with one test case a spec to reporterOptions.mochaFile, without running the
// specs; it fails when a spec or the page is missing. `cypress open` only says what it would open.
const fs = require('fs');
const path = require('path');

const [command, ...args] = process.argv.slice(2);
const env = {};
args.forEach((arg, i) => {
  if (args[i - 1] === '--env') arg.split(',').forEach((pair) => { const [key, value] = pair.split('='); env[key] = value; });
});
const config = JSON.parse(fs.readFileSync('cypress.json', 'utf8'));
const fail = (message) => { console.error(message); process.exit(1); };
const files = (dir) => fs.readdirSync(dir, { withFileTypes: true })
  .flatMap((entry) => (entry.isDirectory() ? files(path.join(dir, entry.name)) : [path.join(dir, entry.name)]));

if (command === 'open') {
  console.log(`Would open the specs of ${config.integrationFolder} on the page in ${env.DIST_DIR}`);
} else if (command === 'run') {
  if (!env.DIST_DIR || !fs.existsSync(env.DIST_DIR) || files(env.DIST_DIR).length === 0) fail(`No unzipped page in DIST_DIR ${env.DIST_DIR}`);
  const specs = fs.existsSync(config.integrationFolder) ? files(config.integrationFolder) : [];
  if (specs.length === 0) fail(`No spec found in ${config.integrationFolder}`);
  const report = config.reporterOptions.mochaFile;
  fs.mkdirSync(path.dirname(report), { recursive: true });
  fs.writeFileSync(report, `<?xml version="1.0" encoding="UTF-8"?>\n<testsuites tests="${specs.length}">\n${
    specs.map((spec) => `  <testsuite name="${spec}" tests="1"><testcase name="${spec}"/></testsuite>\n`).join('')}</testsuites>\n`);
  console.log(`${specs.length} spec(s) on ${env.DIST_DIR}, report written to ${report}`);
} else {
  fail(`Unknown command: ${command}`);
}
